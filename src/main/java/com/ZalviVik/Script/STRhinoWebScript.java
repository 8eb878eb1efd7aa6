/*
 * Runs a script with its scope filled from an HTTP request's query string rather than from preset
 * properties. SetExchange has to be called before the script runs, because PutPropertiesIntoScope
 * reads that exchange.
 */
package com.ZalviVik.Script;

import com.sun.net.httpserver.HttpExchange;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * For running web scripts.
 */

public class STRhinoWebScript extends STRhinoScript {
    
    private HttpExchange TheExchange = null;
    private int HTTPErrorCode = HttpURLConnection.HTTP_OK;
    
    public void PutPropertiesIntoScope( Scriptable TheScope ) {
        URI TheURI = TheExchange.getRequestURI();
        String TheQuery = TheURI.getRawQuery();
        if( TheQuery != null ) {
            String[] Parameters = TheQuery.split( "&" );
            int i;
            for( i=0; i<Parameters.length; i++ ) {
                String Pair = Parameters[i];
                String[] KeyValue = Pair.split( "=" );
                // Turning "+" into "%2B" before decoding keeps a literal plus: "a+b" becomes
                // "a%2Bb", then decodes back to "a+b" instead of "a b".
                for( int j=0; j<KeyValue.length; j++ ) KeyValue[j] = URLDecoder.decode( KeyValue[j].replace( "+", "%2B" ), StandardCharsets.UTF_8 );
                // Only pairs that split into exactly two parts are added, so "flag" and "a=b=c"
                // are skipped. Names already in scope are not overwritten, so the first of any
                // duplicate keys wins.
                if( KeyValue.length == 2 && !ScriptableObject.hasProperty( TheScope, KeyValue[0] ) ) {
                    ScriptableObject.putProperty(TheScope, KeyValue[0], KeyValue[1] );
                }
            }
        }
    }
    
    public STRhinoWebScript() throws Exception {
    }
  
    public void SetExchange( HttpExchange New ) {
        TheExchange = New;
    }
    
    public int GetHTTPErrorCode() { return HTTPErrorCode; }
}// end class STRhinoWebScript
