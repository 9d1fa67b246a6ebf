/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixvotec.twitchswitch.media;

public class WebScraper {
}
