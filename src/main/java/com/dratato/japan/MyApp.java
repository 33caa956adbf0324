/*
 * Application object that holds the card map and visit history shared by both screens, so they
 * outlive each activity.
 */
package com.dratato.japan;

import android.app.Application;

import java.util.Hashtable;
import java.util.Stack;

public class MyApp extends Application {
	static int NUMCARDS = 99;
	public Hashtable<Integer, CardActivity.Card> mCards = new Hashtable<Integer, CardActivity.Card>(NUMCARDS);
	public Stack<Integer> history = new Stack<Integer>();
}
