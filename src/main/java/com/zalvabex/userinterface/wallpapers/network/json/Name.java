/*
 * Wraps one string in the $t field, with a getter and setter.
 */
package com.zalvabex.userinterface.wallpapers.network.json;

public class Name{
    private String $t;

    public void set$t(String $t){
        this.$t = $t;
    }
    public String get$t(){
        return this.$t;
    }
}
