/*
 * Holds the top level of a parsed feed: its entries, authors, links and categories as arrays,
 * three namespace strings, and wrapped id, title, updated, start index and total result count.
 * Callers usually go from getEntry() to each EntryElement and then through its wrappers to the $t
 * strings. Nothing here validates or links the fields; every getter returns exactly what the
 * matching setter stored, or null if it was never set.
 */
package com.zalvabex.userinterface.wallpapers.network.json;

public class Feed{
    private CategoryElement[] category;
    /**
     * The xmlns fields are plain strings, not wrappers, so they are read directly without a
     * get$t() step.
     */
    private String xmlns;
    private LinkElement[] link;
    private AuthorElement[] author;
    private String xmlns$gsx;
    /**
     * Entry array stored by reference; code that loops over it must allow for null when the source
     * had no entries.
     */
    private EntryElement[] entry;
    private Updated updated;
    /**
     * The total and start index are wrapped strings, so numeric use needs parsing the $t text,
     * which can fail or be null.
     */
    private OpenSearch$totalResults opensearch$totalresults;
    private String xmlns$opensearch;
    private Id id;
    private Title title;
    private OpenSearch$startIndex opensearch$startindex;

    public void setCategory(CategoryElement[] category){
        this.category = category;
    }
    public CategoryElement[] getCategory(){
        return this.category;
    }
    public void setXmlns(String xmlns){
        this.xmlns = xmlns;
    }
    public String getXmlns(){
        return this.xmlns;
    }
    public void setLink(LinkElement[] link){
        this.link = link;
    }
    public LinkElement[] getLink(){
        return this.link;
    }
    public void setAuthor(AuthorElement[] author){
        this.author = author;
    }
    public AuthorElement[] getAuthor(){
        return this.author;
    }
    public void setXmlns$gsx(String xmlns$gsx){
        this.xmlns$gsx = xmlns$gsx;
    }
    public String getXmlns$gsx(){
        return this.xmlns$gsx;
    }
    /**
     * No copy is made, so the caller and this object share one array.
     */
    public void setEntry(EntryElement[] entry){
        this.entry = entry;
    }
    public EntryElement[] getEntry(){
        return this.entry;
    }
    public void setUpdated(Updated updated){
        this.updated = updated;
    }
    public Updated getUpdated(){
        return this.updated;
    }
    public void setOpensearch$totalresults(OpenSearch$totalResults opensearch$totalresults){
        this.opensearch$totalresults = opensearch$totalresults;
    }
    public OpenSearch$totalResults getOpensearch$totalresults(){
        return this.opensearch$totalresults;
    }
    public void setXmlns$opensearch(String xmlns$opensearch){
        this.xmlns$opensearch = xmlns$opensearch;
    }
    public String getXmlns$opensearch(){
        return this.xmlns$opensearch;
    }
    public void setId(Id id){
        this.id = id;
    }
    public Id getId(){
        return this.id;
    }
    public void setTitle(Title title){
        this.title = title;
    }
    public Title getTitle(){
        return this.title;
    }
    public void setOpensearch$startindex(OpenSearch$startIndex opensearch$startindex){
        this.opensearch$startindex = opensearch$startindex;
    }
    public OpenSearch$startIndex getOpensearch$startindex(){
        return this.opensearch$startindex;
    }
}
