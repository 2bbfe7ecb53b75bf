package com.priratix.model;

/**
 * A task of the "Play" list, filled by Gson from the API's play task list. Offerwall entries are
 * the OfferwallTask subclass and carry an offerwall name; regular play tasks have none.
 */
public class PlayTask extends BaseTask {
}
