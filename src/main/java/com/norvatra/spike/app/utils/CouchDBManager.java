/*
 * Declares a class with no fields or methods.
 */
package com.norvatra.spike.app.utils;

public class CouchDBManager
{
}
