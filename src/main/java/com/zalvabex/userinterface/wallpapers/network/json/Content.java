package com.zalvabex.userinterface.wallpapers.network.json;

/**
 * Content text of an entry under $t, with its text type as given by the feed.
 */
public class Content{
    private String type;
    private String $t;

    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }
    public void set$t(String $t){
        this.$t = $t;
    }
    public String get$t(){
        return this.$t;
    }
}
