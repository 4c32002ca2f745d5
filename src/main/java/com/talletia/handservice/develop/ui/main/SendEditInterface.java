package com.talletia.handservice.develop.ui.main;

/**
 * What the main screen's send bar hands to the online page.
 */
public interface SendEditInterface {
	/** A question for the intelligent answers. */
	void onText(String text);

	/** A message for the agent in the running chat. */
	void onLabourText(String text);

	/** Shows the agent chat and starts it. */
	void initLabourService();

	/** Leaves the agent chat for the intelligent answers. */
	void closeChat();

	/** Drops the connection to the chat server. */
	void breakConnection();
}
