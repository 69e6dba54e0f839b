/*
 * Wraps one string in the $t field; any numeric use must parse it.
 */
package com.zalvabex.userinterface.wallpapers.network.json;

public class OpenSearch$totalResults{
    private String $t;

    public void set$t(String $t){
        this.$t = $t;
    }
    public String get$t(){
        return this.$t;
    }
}
