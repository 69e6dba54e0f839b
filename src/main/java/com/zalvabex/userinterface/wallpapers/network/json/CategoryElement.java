package com.zalvabex.userinterface.wallpapers.network.json;

/**
 * One category of the feed or of an entry. Feed and EntryElement need only the type; nothing reads its fields.
 */
public class CategoryElement{
}
