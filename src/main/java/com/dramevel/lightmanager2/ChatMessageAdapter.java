/*
 * Renders a list of ChatMessage items as chat rows. getView picks a left or right row layout from
 * each item's isLeft flag, binds the message text, and shows the link line only when the link is
 * non-empty. MessageViewHolder looks up the two text views of each newly inflated row.
 */
package com.dramevel.lightmanager2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// 리스트뷰를 위한 어뎁터 Chat message adapter
public class ChatMessageAdapter extends ArrayAdapter<ChatMessage>
{
    /**
     * Context of this adapter, used to inflate its rows.
     */
    private Context context = null;

    public ChatMessageAdapter(Context context, int resource, List<ChatMessage> objects)
    {
        super(context, resource, objects);
        this.context = context; // view 객체를 만들기 위해 필요하다
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChatMessage rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so the passed convertView is never reused and each
        // row always matches its item's side.
        if (rowItem.isLeft()) convertView = mInflater.inflate(R.layout.chat_left, null);
        else convertView = mInflater.inflate(R.layout.chat_right, null);

        MessageViewHolder holder = new MessageViewHolder(convertView);
        convertView.setTag(holder);
        holder.messageView.setText(rowItem.getMessage());
        // getLink() must not return null here; an empty link hides the second line with GONE, so
        // it takes no space in the row.
        if (rowItem.getLink().length() > 0)
        {
            holder.linkView.setText(rowItem.getLink());
            holder.linkView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.linkView.setText(rowItem.getLink());
            holder.linkView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class MessageViewHolder
    {
        public TextView messageView, linkView;
        public MessageViewHolder(View v)
        {
           messageView = (TextView)v.findViewById(R.id.tvMessage);
           linkView = (TextView)v.findViewById(R.id.tvLink);
        }
    }
}
