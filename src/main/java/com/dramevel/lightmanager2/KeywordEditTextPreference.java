/*
 * Adds a typed keyword to one of several per-service keyword tables once the user confirms this
 * preference's edit dialog. onDialogClosed chooses the table by comparing getKey() with string
 * resources. It then checks that the keyword is not already stored and rejects empty text, and for
 * some services text with "@", with an alert. Otherwise it saves a JSON entry of default enable,
 * flash rate, color and hex-code values through LightManagerService. After saving it signals a
 * backup change, writes the keyword and a fixed numeric type into MainActivity's static fields,
 * clears the field and replaces the container with a NotificationContactFragment. The application
 * branch instead nests the keyword inside the saved entry for MainActivity.selectedPackage.
 */
package com.dramevel.lightmanager2;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.json.JSONObject;

public class KeywordEditTextPreference extends EditTextPreference
{
    /**
     * Set once in the constructor and used for every string lookup, dialog and toast in
     * onDialogClosed.
     */
    private Context context;
    /**
     * Static, so every instance shares it; it is reassigned on each confirmed close and read only
     * in the outer catch, to decide whether the error toast is shown.
     */
    private static SharedPreferences prefs;

    /**
     * This is the only constructor and it takes just a Context, so instances are built in code;
     * inflating from preference XML needs a (Context, AttributeSet) constructor.
     */
    public KeywordEditTextPreference(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * Runs when the edit dialog closes. super.onDialogClosed comes first so that, on a positive
     * result, EditTextPreference has already stored the typed value and getText() below returns it
     * rather than the previous text.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        // A cancelled dialog ends here with nothing saved or shown.
        if (positiveResult)
        {
            // Read fresh on each confirmed close before any branch runs, so the outer catch can
            // always consult it.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            try
            {
                // Each branch compares the key with a string resource. A key matching none of the
                // eight branches makes the method do nothing, and a null key throws into the outer
                // catch.
                if (getKey().equals(context.getString(R.string.whatsapp_add_keyword_key)))
                {
                    try
                    {
                        // The keyword counts as existing only if this lookup returns without
                        // throwing. A missing key throws, and the catch below treats that as
                        // permission to add; any other exception from the lookup also leads to the
                        // add path.
                        LightManagerService.getJsonPreference(context, context.getString(R.string.pref_whatsapp_by_keyword)).getJSONObject(getText());
                        Toast.makeText(context, context.getString(R.string.keyword_existed), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        // The empty test follows the duplicate lookup and uses the untrimmed text,
                        // so a keyword made only of spaces passes and is stored as typed.
                        if (getText().length() == 0)
                        {
                            AlertDialog emptyAlertDialog = new AlertDialog.Builder(context).create();
                            emptyAlertDialog.setMessage(context.getString(R.string.keyword_empty_alert_message));
                            // The OK listener is empty; pressing an AlertDialog button dismisses
                            // it anyway, so the alert simply closes and nothing is saved.
                            emptyAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                            emptyAlertDialog.show();
                        }
                        else
                        {
                            // For this service any "@" anywhere is refused, so "a@b" is rejected
                            // as well as "@x".
                            if (getText().contains("@"))
                            {
                                AlertDialog aliasAlertDialog = new AlertDialog.Builder(context).create();
                                aliasAlertDialog.setMessage(context.getString(R.string.contain_alias_alert_message));
                                aliasAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                });
                                aliasAlertDialog.show();
                            }
                            else
                            {
                                JSONObject jsonObj = new JSONObject();

                                // New entries start enabled as the string "1". Flash rate, color
                                // and hex code come from this service's default string resources,
                                // so all four values are stored as strings.
                                jsonObj.put(context.getString(R.string.json_enable), "1");
                                jsonObj.put(context.getString(R.string.json_flash_rate), context.getString(R.string.whatsapp_flashrate_defaultvalue));
                                jsonObj.put(context.getString(R.string.json_color), context.getString(R.string.whatsapp_color_defaultvalue));
                                jsonObj.put(context.getString(R.string.json_hex_code), context.getString(R.string.whatsapp_custom_color_code));

                                // Saved under the keyword itself in the same preference the
                                // duplicate lookup read, so entering the same text again reaches
                                // the "keyword existed" toast.
                                LightManagerService.saveJsonPreferenceEntry(context, context.getString(R.string.pref_whatsapp_by_keyword), getText(), jsonObj);

                                MainActivity.notifyBackupDataChanged(context);

                                // The keyword and this branch's fixed type value, 14, are written
                                // to MainActivity's statics before the new fragment is created.
                                MainActivity.lastContactName = getText();
                                MainActivity.lastContactType = 14;
                                // Clearing the stored text makes the next dialog open empty
                                // instead of showing the keyword just added.
                                this.setText("");
                                FragmentTransaction transaction;
                                transaction = MainActivity.fragmentManager.beginTransaction();
                                transaction.replace(R.id.container, new NotificationContactFragment());
                                // The back-stack entry is named with the literal string "null",
                                // not a null reference; back pops this transaction and restores
                                // the previous screen.
                                transaction.addToBackStack("null");
                                transaction.commit();
                            }
                        }
                    }
                }
                else if (getKey().equals(context.getString(R.string.messenger_add_keyword_key)))
                {
                    try
                    {
                        // Same flow as the branch above, using the Messenger keyword table and
                        // defaults.
                        LightManagerService.getJsonPreference(context, context.getString(R.string.pref_messenger_by_keyword)).getJSONObject(getText());
                        Toast.makeText(context, context.getString(R.string.keyword_existed), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        if (getText().length() == 0)
                        {
                            AlertDialog emptyAlertDialog = new AlertDialog.Builder(context).create();
                            emptyAlertDialog.setMessage(context.getString(R.string.keyword_empty_alert_message));
                            emptyAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                            emptyAlertDialog.show();
                        }
                        else
                        {
                            // Only the exact text "@SMS" is refused; "@sms", "x@SMS" or any other
                            // text containing "@" is saved normally.
                            if (getText().equals("@SMS"))
                            {
                                AlertDialog aliasAlertDialog = new AlertDialog.Builder(context).create();
                                aliasAlertDialog.setMessage(context.getString(R.string.contain_alias_sms_alert_message));
                                aliasAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                });
                                aliasAlertDialog.show();
                            }
                            else
                            {
                                JSONObject jsonObj = new JSONObject();

                                jsonObj.put(context.getString(R.string.json_enable), "1");
                                jsonObj.put(context.getString(R.string.json_flash_rate), context.getString(R.string.messenger_flashrate_defaultvalue));
                                jsonObj.put(context.getString(R.string.json_color), context.getString(R.string.messenger_color_defaultvalue));
                                jsonObj.put(context.getString(R.string.json_hex_code), context.getString(R.string.messenger_custom_color_code));

                                LightManagerService.saveJsonPreferenceEntry(context, context.getString(R.string.pref_messenger_by_keyword), getText(), jsonObj);

                                MainActivity.notifyBackupDataChanged(context);

                                MainActivity.lastContactName = getText();
                                // Each branch writes its own fixed type value; this one writes 29.
                                MainActivity.lastContactType = 29;
                                this.setText("");
                                FragmentTransaction transaction;
                                transaction = MainActivity.fragmentManager.beginTransaction();
                                transaction.replace(R.id.container, new NotificationContactFragment());
                                transaction.addToBackStack("null");
                                transaction.commit();
                            }
                        }
                    }
                }
                else if (getKey().equals(context.getString(R.string.facebook_add_keyword_key)))
                {
                    try
                    {
                        // The Facebook table is used both for this lookup and for the save below,
                        // so a duplicate is caught only if both keep naming the same preference.
                        LightManagerService.getJsonPreference(context, context.getString(R.string.pref_facebook_by_keyword)).getJSONObject(getText());
                        Toast.makeText(context, context.getString(R.string.keyword_existed), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        if (getText().length() == 0)
                        {
                            AlertDialog emptyAlertDialog = new AlertDialog.Builder(context).create();
                            emptyAlertDialog.setMessage(context.getString(R.string.keyword_empty_alert_message));
                            emptyAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                            emptyAlertDialog.show();
                        }
                        else
                        {
                            // This branch has no "@" check: any non-empty text not already present
                            // is stored, for example "@home".
                            JSONObject jsonObj = new JSONObject();

                            jsonObj.put(context.getString(R.string.json_enable), "1");
                            jsonObj.put(context.getString(R.string.json_flash_rate), context.getString(R.string.facebook_flashrate_defaultvalue));
                            jsonObj.put(context.getString(R.string.json_color), context.getString(R.string.facebook_color_defaultvalue));
                            jsonObj.put(context.getString(R.string.json_hex_code), context.getString(R.string.facebook_custom_color_code));

                            LightManagerService.saveJsonPreferenceEntry(context, context.getString(R.string.pref_facebook_by_keyword), getText(), jsonObj);

                            MainActivity.notifyBackupDataChanged(context);

                            MainActivity.lastContactName = getText();
                            // Fixed type value for this branch: 12.
                            MainActivity.lastContactType = 12;
                            this.setText("");
                            FragmentTransaction transaction;
                            transaction = MainActivity.fragmentManager.beginTransaction();
                            transaction.replace(R.id.container, new NotificationContactFragment());
                            transaction.addToBackStack("null");
                            transaction.commit();
                        }
                    }
                }
                else if (getKey().equals(context.getString(R.string.line_add_keyword_key)))
                {
                    try
                    {
                        // Same flow for LINE, with no "@" check, its own defaults and type value
                        // 15.
                        LightManagerService.getJsonPreference(context, context.getString(R.string.pref_line_by_keyword)).getJSONObject(getText());
                        Toast.makeText(context, context.getString(R.string.keyword_existed), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        if (getText().length() == 0)
                        {
                            AlertDialog emptyAlertDialog = new AlertDialog.Builder(context).create();
                            emptyAlertDialog.setMessage(context.getString(R.string.keyword_empty_alert_message));
                            emptyAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                            emptyAlertDialog.show();
                        }
                        else
                        {
                            JSONObject jsonObj = new JSONObject();

                            jsonObj.put(context.getString(R.string.json_enable), "1");
                            jsonObj.put(context.getString(R.string.json_flash_rate), context.getString(R.string.line_flashrate_defaultvalue));
                            jsonObj.put(context.getString(R.string.json_color), context.getString(R.string.line_color_defaultvalue));
                            jsonObj.put(context.getString(R.string.json_hex_code), context.getString(R.string.line_custom_color_code));

                            // Keyed by the untrimmed text, so "rain " and "rain" become separate
                            // entries.
                            LightManagerService.saveJsonPreferenceEntry(context, context.getString(R.string.pref_line_by_keyword), getText(), jsonObj);

                            MainActivity.notifyBackupDataChanged(context);

                            MainActivity.lastContactName = getText();
                            MainActivity.lastContactType = 15;
                            this.setText("");
                            FragmentTransaction transaction;
                            transaction = MainActivity.fragmentManager.beginTransaction();
                            transaction.replace(R.id.container, new NotificationContactFragment());
                            transaction.addToBackStack("null");
                            transaction.commit();
                        }
                    }
                }
                else if (getKey().equals(context.getString(R.string.bbm_add_keyword_key)))
                {
                    try
                    {
                        // Same flow for BBM, with no "@" check and type value 34.
                        LightManagerService.getJsonPreference(context, context.getString(R.string.pref_bbm_by_keyword)).getJSONObject(getText());
                        Toast.makeText(context, context.getString(R.string.keyword_existed), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        if (getText().length() == 0)
                        {
                            AlertDialog emptyAlertDialog = new AlertDialog.Builder(context).create();
                            emptyAlertDialog.setMessage(context.getString(R.string.keyword_empty_alert_message));
                            emptyAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                            emptyAlertDialog.show();
                        }
                        else
                        {
                            JSONObject jsonObj = new JSONObject();

                            jsonObj.put(context.getString(R.string.json_enable), "1");
                            jsonObj.put(context.getString(R.string.json_flash_rate), context.getString(R.string.bbm_flashrate_defaultvalue));
                            jsonObj.put(context.getString(R.string.json_color), context.getString(R.string.bbm_color_defaultvalue));
                            jsonObj.put(context.getString(R.string.json_hex_code), context.getString(R.string.bbm_custom_color_code));

                            LightManagerService.saveJsonPreferenceEntry(context, context.getString(R.string.pref_bbm_by_keyword), getText(), jsonObj);

                            MainActivity.notifyBackupDataChanged(context);

                            MainActivity.lastContactName = getText();
                            // Fixed type value for this branch: 34.
                            MainActivity.lastContactType = 34;
                            this.setText("");
                            FragmentTransaction transaction;
                            transaction = MainActivity.fragmentManager.beginTransaction();
                            transaction.replace(R.id.container, new NotificationContactFragment());
                            transaction.addToBackStack("null");
                            transaction.commit();
                        }
                    }
                }
                else if (getKey().equals(context.getString(R.string.hangouts_add_keyword_key)))
                {
                    try
                    {
                        // Here both the duplicate lookup and the save use
                        // pref_hangouts_by_contact, and the defaults below come from the gtalk
                        // resources; the two calls must keep naming the same preference for the
                        // duplicate check to work.
                        LightManagerService.getJsonPreference(context, context.getString(R.string.pref_hangouts_by_contact)).getJSONObject(getText());
                        Toast.makeText(context, context.getString(R.string.keyword_existed), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        if (getText().length() == 0)
                        {
                            AlertDialog emptyAlertDialog = new AlertDialog.Builder(context).create();
                            emptyAlertDialog.setMessage(context.getString(R.string.keyword_empty_alert_message));
                            emptyAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                            emptyAlertDialog.show();
                        }
                        else
                        {
                            JSONObject jsonObj = new JSONObject();

                            jsonObj.put(context.getString(R.string.json_enable), "1");
                            jsonObj.put(context.getString(R.string.json_flash_rate), context.getString(R.string.gtalk_flashrate_defaultvalue));
                            jsonObj.put(context.getString(R.string.json_color), context.getString(R.string.gtalk_color_defaultvalue));
                            jsonObj.put(context.getString(R.string.json_hex_code), context.getString(R.string.gtalk_custom_color_code));

                            LightManagerService.saveJsonPreferenceEntry(context, context.getString(R.string.pref_hangouts_by_contact), getText(), jsonObj);

                            MainActivity.notifyBackupDataChanged(context);

                            MainActivity.lastContactName = getText();
                            // Fixed type value for this branch: 62.
                            MainActivity.lastContactType = 62;
                            this.setText("");
                            FragmentTransaction transaction;
                            transaction = MainActivity.fragmentManager.beginTransaction();
                            transaction.replace(R.id.container, new NotificationContactFragment());
                            transaction.addToBackStack("null");
                            transaction.commit();
                        }
                    }
                }
                else if (getKey().equals(context.getString(R.string.twitter_add_keyword_key)))
                {
                    try
                    {
                        // Same flow for Twitter, with no "@" check and type value 18.
                        LightManagerService.getJsonPreference(context, context.getString(R.string.pref_twitter_by_keyword)).getJSONObject(getText());
                        Toast.makeText(context, context.getString(R.string.keyword_existed), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        if (getText().length() == 0)
                        {
                            AlertDialog emptyAlertDialog = new AlertDialog.Builder(context).create();
                            emptyAlertDialog.setMessage(context.getString(R.string.keyword_empty_alert_message));
                            emptyAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                            emptyAlertDialog.show();
                        }
                        else
                        {
                            JSONObject jsonObj = new JSONObject();

                            jsonObj.put(context.getString(R.string.json_enable), "1");
                            jsonObj.put(context.getString(R.string.json_flash_rate), context.getString(R.string.twitter_flashrate_defaultvalue));
                            jsonObj.put(context.getString(R.string.json_color), context.getString(R.string.twitter_color_defaultvalue));
                            jsonObj.put(context.getString(R.string.json_hex_code), context.getString(R.string.twitter_custom_color_code));

                            // Saved in the same preference that the lookup above read.
                            LightManagerService.saveJsonPreferenceEntry(context, context.getString(R.string.pref_twitter_by_keyword), getText(), jsonObj);

                            MainActivity.notifyBackupDataChanged(context);

                            MainActivity.lastContactName = getText();
                            MainActivity.lastContactType = 18;
                            this.setText("");
                            FragmentTransaction transaction;
                            transaction = MainActivity.fragmentManager.beginTransaction();
                            transaction.replace(R.id.container, new NotificationContactFragment());
                            transaction.addToBackStack("null");
                            transaction.commit();
                        }
                    }
                }
                else if (getKey().equals(context.getString(R.string.application_add_keyword_key)))
                {
                    // The keyword table sits inside the saved entry for
                    // MainActivity.selectedPackage, so that field must be set before this dialog
                    // is confirmed. If the package has no entry, getJSONObject throws and only the
                    // outer catch's toast appears.
                    JSONObject jsonObj = LightManagerService.getJsonPreference(context, context.getString(R.string.pref_added_application)).getJSONObject(MainActivity.selectedPackage);
                    if (jsonObj != null)
                    {
                        // The app entry must already hold a json_app_keyword object; if it is
                        // missing, getJSONObject throws to the outer catch instead of creating an
                        // empty table.
                        JSONObject jsonObjKeyword = jsonObj.getJSONObject(context.getString(R.string.json_app_keyword));
                        if (jsonObjKeyword != null)
                        {
                            try
                            {
                                // The lookup uses the trimmed text, so " rain " is found as an
                                // existing "rain".
                                jsonObjKeyword.getJSONObject(getText().trim());
                                Toast.makeText(context, context.getString(R.string.keyword_existed), Toast.LENGTH_LONG).show();
                            }
                            catch (Exception e)
                            {
                                // The alias test uses the untrimmed text; any "@" is rejected.
                                // An empty keyword, after trimming, is rejected first.
                                if (getText().trim().length() == 0)
                                {
                                    AlertDialog emptyAlertDialog = new AlertDialog.Builder(context).create();
                                    emptyAlertDialog.setMessage(context.getString(R.string.keyword_empty_alert_message));
                                    emptyAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });
                                    emptyAlertDialog.show();
                                }
                                else if (getText().contains("@"))
                                {
                                    AlertDialog aliasAlertDialog = new AlertDialog.Builder(context).create();
                                    aliasAlertDialog.setMessage(context.getString(R.string.contain_alias_alert_message));
                                    aliasAlertDialog.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });
                                    aliasAlertDialog.show();
                                }
                                else
                                {
                                    JSONObject keywordEntry = new JSONObject();

                                    // Same four defaults as the other branches, taken from the
                                    // application resources.
                                    keywordEntry.put(context.getString(R.string.json_enable), "1");
                                    keywordEntry.put(context.getString(R.string.json_flash_rate), context.getString(R.string.application_flashrate_defaultvalue));
                                    keywordEntry.put(context.getString(R.string.json_color), context.getString(R.string.application_color_defaultvalue));
                                    keywordEntry.put(context.getString(R.string.json_hex_code), context.getString(R.string.application_custom_color_code));

                                    // Stored under the trimmed text, so "  rain " becomes the key
                                    // "rain", and lastContactName below receives the same trimmed
                                    // form.
                                    jsonObjKeyword.put(getText().trim(), keywordEntry);

                                    // jsonObjKeyword is the object already held in jsonObj, so
                                    // this put writes the same table back under the same key. The
                                    // whole app entry is then saved under the package name.
                                    jsonObj.put(context.getString(R.string.json_app_keyword), jsonObjKeyword);

                                    LightManagerService.saveJsonPreferenceEntry(context, context.getString(R.string.pref_added_application), MainActivity.selectedPackage, jsonObj);

                                    MainActivity.notifyBackupDataChanged(context);

                                    MainActivity.lastContactName = getText().trim();
                                    // Fixed type value for application keywords: 36.
                                    MainActivity.lastContactType = 36;
                                    this.setText("");
                                    FragmentTransaction transaction;
                                    transaction = MainActivity.fragmentManager.beginTransaction();
                                    transaction.replace(R.id.container, new NotificationContactFragment());
                                    transaction.addToBackStack("null");
                                    transaction.commit();
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Reached by JSON errors from the application branch, a null key and anything else
                // thrown above. The keyword is not saved if the failure came before
                // saveJsonPreferenceEntry, and the toast appears only while show_toast_key is on,
                // which defaults to true.
                if(prefs.getBoolean(context.getString(R.string.show_toast_key), true))
                {
                    // The message is a fixed label followed by the exception's own message.
                    Toast.makeText(context, "CustomEditTextPreference3 onDialogClosed() - " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
