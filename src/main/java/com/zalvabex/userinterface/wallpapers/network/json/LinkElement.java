package com.zalvabex.userinterface.wallpapers.network.json;

/**
 * One link of the feed or of an entry: its relation, media type and address.
 */
public class LinkElement{
    private String rel;
    private String type;
    private String href;

    public void setRel(String rel){
        this.rel = rel;
    }
    public String getRel(){
        return this.rel;
    }
    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }
    public void setHref(String href){
        this.href = href;
    }
    public String getHref(){
        return this.href;
    }
}
