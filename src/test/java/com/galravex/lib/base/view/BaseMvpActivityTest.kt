/*
 * Checks, under Robolectric, the order in which BaseMvpActivity runs its presenter and view hooks
 * during setup. It also checks that BaseActivity.clearAllActivity finishes a screen that is still
 * open. The nested Presenter and Screen each add the hook's name to Screen.steps, so the whole
 * call order can be compared as one list after setup() has run the activity's lifecycle.
 */
package com.galravex.lib.base.view

import com.galravex.lib.base.presenter.BaseMvpPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseMvpActivityTest {

    class Presenter : BaseMvpPresenter<Screen>() {
        override fun initBeforeView() { getView().steps += "initBeforeView" }
        /**
         * initAfterView adds its name only while a view is attached, so its place at the end of
         * the expected list shows the view is attached by then.
         */
        override fun initAfterView() { if (isViewAttached()) getView().steps += "initAfterView" }
    }

    class Screen : BaseMvpActivity<Presenter>() {
        val steps = mutableListOf<String>()
        override fun createPresenter() = Presenter().also { steps += "createPresenter" }
        override fun setView() { steps += "setView" }
        override fun init() { steps += "init" }
    }

    @Test
    fun screenSetUpInOrderAndAllClosedAtOnce() {
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        val screen = controller.get()
        assertEquals(listOf("createPresenter", "initBeforeView", "setView", "init", "initAfterView"), screen.steps)

        BaseActivity.clearAllActivity()
        assertTrue(screen.isFinishing)
    }
}
