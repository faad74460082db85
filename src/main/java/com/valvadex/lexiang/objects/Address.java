/*
 * Empty class with no members, so an instance holds no state.
 */
package com.valvadex.lexiang.objects;

public class Address {
}
