/*
 * Declares an empty class with no members, state or behavior.
 */
package com.pridalio.android.gamebase

class AuthMarker
