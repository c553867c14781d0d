/*
 * Declares an empty public class that adds nothing beyond Object.
 */
package com.soldelin.news.model.entity;

public class UserNoteContent{
}
