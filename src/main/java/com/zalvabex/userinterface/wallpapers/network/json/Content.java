package com.zalvabex.userinterface.wallpapers.network.json;

/**
 * Content of an entry. Feed and EntryElement need only the type; nothing reads its fields.
 */
public class Content{
}
