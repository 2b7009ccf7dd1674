package com.dramevel.lightmanager2;

/**
 * One row of ChatMessageAdapter: the message, an optional link ("" for none) and its side.
 */
public class ChatMessage
{
	private final String message;
	private final String link;
	private final boolean left;

	public ChatMessage(String message, String link, boolean left)
	{
		this.message = message;
		this.link = link;
		this.left = left;
	}

	public String getMessage()
	{
		return message;
	}

	public String getLink()
	{
		return link;
	}

	public boolean isLeft()
	{
		return left;
	}
}
