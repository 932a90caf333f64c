/*
 * Stand-in for Audience Network's AdSize (audience-network-sdk 4.x, which no registry serves):
 * the one banner size the editor asks for.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
