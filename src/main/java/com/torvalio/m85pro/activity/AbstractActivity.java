package com.torvalio.m85pro.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbstractActivity extends Activity {

   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }
   
   
}
