/*
 * Empty class with no members; as written it does nothing.
 */
package com.valvadex.lexiang.view;

public class SlideView {
}
