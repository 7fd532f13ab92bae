/*
 * Holds the page name last set through setCurrentPage, starting at SPLASH.
 */
@file:JvmName("AbsBaseActivityKt")

package th.co.midetec.nostramap.base

var currentActiviy = AbsBaseActivity.SPLASH
