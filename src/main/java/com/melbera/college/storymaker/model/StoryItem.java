package com.melbera.college.storymaker.model;

/**
 * Gson target of JsonParser.parseItem; it carries no fields.
 */
public class StoryItem {
}
