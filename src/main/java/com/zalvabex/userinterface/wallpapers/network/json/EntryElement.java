/*
 * Holds one entry of a parsed feed. It has single-value wrappers for url, date, name, thumb,
 * blurrurl, id, title, updated and content, plus arrays of category and link elements. Several of
 * these wrappers (the Gsx$ types, Id and Updated) each keep their text in one $t string, so
 * reading a value takes two steps, for example getGsx$url().get$t(). Any field never set stays
 * null, so either step can yield null. No field is checked or derived; each setter only stores
 * what it is given.
 */
package com.zalvabex.userinterface.wallpapers.network.json;

public class EntryElement{
    private Gsx$url gsx$url;
    private CategoryElement[] category;
    private LinkElement[] link;
    private Gsx$date gsx$date;
    private Updated updated;
    private Gsx$name gsx$name;
    private Gsx$thumb gsx$thumb;
    private Id id;
    private Gsx$blurrurl gsx$blurrurl;
    private Title title;
    private Content content;

    public void setGsx$url(Gsx$url gsx$url){
        this.gsx$url = gsx$url;
    }
    public Gsx$url getGsx$url(){
        return this.gsx$url;
    }
    /**
     * The array is stored as passed, not copied, so changes the caller makes to it later show
     * through this getter.
     */
    public void setCategory(CategoryElement[] category){
        this.category = category;
    }
    public CategoryElement[] getCategory(){
        return this.category;
    }
    /**
     * Stored by reference like the category array; it may be null or empty if the source had no
     * links.
     */
    public void setLink(LinkElement[] link){
        this.link = link;
    }
    public LinkElement[] getLink(){
        return this.link;
    }
    public void setGsx$date(Gsx$date gsx$date){
        this.gsx$date = gsx$date;
    }
    public Gsx$date getGsx$date(){
        return this.gsx$date;
    }
    public void setUpdated(Updated updated){
        this.updated = updated;
    }
    public Updated getUpdated(){
        return this.updated;
    }
    public void setGsx$name(Gsx$name gsx$name){
        this.gsx$name = gsx$name;
    }
    public Gsx$name getGsx$name(){
        return this.gsx$name;
    }
    public void setGsx$thumb(Gsx$thumb gsx$thumb){
        this.gsx$thumb = gsx$thumb;
    }
    public Gsx$thumb getGsx$thumb(){
        return this.gsx$thumb;
    }
    public void setId(Id id){
        this.id = id;
    }
    public Id getId(){
        return this.id;
    }
    /**
     * The url, thumb and blurrurl wrappers are separate objects, so a caller may find one set
     * while another is null.
     */
    public void setGsx$blurrurl(Gsx$blurrurl gsx$blurrurl){
        this.gsx$blurrurl = gsx$blurrurl;
    }
    public Gsx$blurrurl getGsx$blurrurl(){
        return this.gsx$blurrurl;
    }
    public void setTitle(Title title){
        this.title = title;
    }
    public Title getTitle(){
        return this.title;
    }
    public void setContent(Content content){
        this.content = content;
    }
    public Content getContent(){
        return this.content;
    }
}
