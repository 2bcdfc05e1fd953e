/*
 * Contract for the builders of a Children node's view; both calls may return null.
 */
package app.renderer

import android.view.View
import app.content.Children

/**
 * Builds the view of one section node of a section page. make creates the view;
 * makeViewAndListener fills a given view and attaches its listeners.
 */
interface SectionMaker {

    fun make(children: Children): View?

    fun makeViewAndListener(children: Children, view: View): View?
}
