/*
 * Empty class with no fields or methods; as written it carries no data.
 */
package com.valvadex.lexiang.objects;

public class AddAddress {
}
