package com.zalvabex.userinterface.wallpapers.network.json;

/**
 * One category of the feed or of an entry: the term and the scheme it belongs to.
 */
public class CategoryElement{
    private String scheme;
    private String term;

    public void setScheme(String scheme){
        this.scheme = scheme;
    }
    public String getScheme(){
        return this.scheme;
    }
    public void setTerm(String term){
        this.term = term;
    }
    public String getTerm(){
        return this.term;
    }
}
