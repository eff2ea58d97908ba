/*
 * Supplies the no-action-bar light and dark styles that ThemedActivity subclasses use.
 */
package se.velritec.artx

abstract class ThemedActivityNoActionBar : ThemedActivity() {

    override val lightThemeResId = R.style.AppTheme_NoActionBar
    override val darkThemeResId = R.style.AppTheme_NoActionBar_Dark
}
