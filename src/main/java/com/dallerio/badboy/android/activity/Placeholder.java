/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.dallerio.badboy.android.activity;

class Placeholder { }
