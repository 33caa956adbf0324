/*
 * Lists the names of the cards visited before reaching the summary, read from the shared history
 * stack. Start Over clears the history and opens a new card screen at its first card. Back drops
 * the last pushed id and returns to the card screen below.
 */
package com.dratato.japan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

public class JapanSummaryActivity extends CardActivity {
	Hashtable<Integer, Card> mCards;
    Stack<Integer> history;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);
        MyApp appState = ((MyApp)getApplicationContext());
        mCards = appState.mCards;
        history = appState.history;
        
    	Button startOverButton = (Button) findViewById(R.id.startOverButton);
        startOverButton.setOnClickListener(new View.OnClickListener() {            
		@Override
        	public void onClick(View v) {
		    	history.clear();
			startActivity(new Intent(JapanSummaryActivity.this, JapanCardActivity.class));
			
            	}	 
                
        });
        
        // Create adapter
        
        ListView menuList = (ListView)findViewById(R.id.ListView_Menu);
        
        ArrayList<String> arrayListItems = new ArrayList<String>();
		
		// A Stack iterates from bottom to top, so the oldest visit is listed first.
		for (int i : history) {
			arrayListItems.add(getNameText(i));
		}
		
		
		String[] new_items = new String[arrayListItems.size()];
	    arrayListItems.toArray(new_items);        
        ArrayAdapter<String> adapt = new ArrayAdapter<String>(this, R.layout.list_item, new_items);
        menuList.setAdapter(adapt);
    }
    
    public void onBackPressed() {
	if (!history.empty()) {          
		// Removes the id pushed by the choice that opened this screen, keeping the stack in step
		// with the card screen beneath, which still shows that card.
		history.pop();
	}
	super.onBackPressed();
    }      
    
    private String getNameText(Integer cardNumber) {
    	// Used for an id that is not in the deck.
    	String text = "city";
    	
	    Card curCard = mCards.get(cardNumber);
	    
	    if (curCard != null) {
	    	text = curCard.name;
	    }
	    return text;
    }
}
