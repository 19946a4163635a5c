/*
 * Application subclass that initializes the Parse SDK with the configured application id and
 * client key after the base onCreate has run, before any activity starts.
 */
package com.garrolor.olympic_diving;

import at.ixrelix.murl.Log;
import at.ixrelix.parse.ParseConfiguration;

import com.parse.Parse;

public class Application extends android.app.Application
   { 
       @Override
       public void onCreate()
           {
               super.onCreate();
               // Initialize the Parse SDK.
        	    Log.d(ParseConfiguration.TAG,"Parse Initialization");
               Parse.initialize(this,  ParseConfiguration.APPLICATION_ID,  ParseConfiguration.CLIENT_KEY);
           }
   }
