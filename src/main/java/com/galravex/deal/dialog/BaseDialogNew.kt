/*
 * Base DialogFragment that inflates a ViewBinding and applies stored window size, dim, gravity and
 * cancel settings once its view exists. Callers configure it with the setters, then call show.
 * onCreateView returns the binding root, and onViewCreated runs initView, applies the settings to
 * the window and then runs initData. show() can also attach the dialog after the activity has
 * saved its state by setting DialogFragment's internal flags through reflection.
 */
package com.galravex.deal.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.galravex.deal.R

abstract class BaseDialogNew<T : ViewBinding> : DialogFragment() {

    interface IDismissListener {
        fun onDismiss()
    }

    /**
     * When true, the window dim is zeroed and dimValue is ignored.
     */
    private var maskHidden: Boolean = false

    private var bottomAligned: Boolean = false

    private var rightAligned: Boolean = false

    private var dismissHandler: IDismissListener? = null

    /**
     * -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout values; both dimensions default to
     * MATCH_PARENT.
     */
    private var windowWidth: Int = -1

    private var windowHeight: Int = -1

    private var dimValue: Float = 0.5F

    private var cancelOnTouchOutside = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Right alignment replaces any width or height set earlier with wrap-content width and
        // full height, so alignRight must be called before onCreate for this to apply.
        if (rightAligned) {
            windowWidth = -2
            windowHeight = -1
        }
        setStyle(STYLE_NORMAL, R.style.BaseDialog)
    }

    /**
     * dialog宽高属性设置
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initView runs before the window is configured, and initData runs after, so subclasses
        // can read final window settings in initData.
        initView()
        val window = dialog?.window
        window?.also {
            it.setLayout(windowWidth, windowHeight)
            if (maskHidden) {
                it.attributes.dimAmount = 0F
            } else {
                it.setDimAmount(dimValue)
            }
            // Bottom alignment wins when both bottom and right are set.
            if (bottomAligned) {
                it.setGravity(Gravity.BOTTOM)
            } else if (rightAligned) {
                it.setGravity(Gravity.RIGHT)
            }
        }
        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
        initData()
    }

    /**
     * The setters here only store values, which onViewCreated reads, so they must be called before
     * the dialog is shown.
     */
    fun setDimAmount(dimAmount: Float) {
        dimValue = dimAmount
    }

    fun setWidth(width: Int) {
        windowWidth = width
    }

    fun setWidthMatchParent() {
        windowWidth = -1
    }

    fun setHeight(height: Int) {
        windowHeight = height
    }

    /**
     * Resizes the live window at once with the stored width; windowHeight is left unchanged and
     * nothing happens if there is no window yet.
     */
    fun updateHeight(height: Int) {
        val window = dialog?.window
        window?.also {
            it.setLayout(windowWidth, height)
        }
    }

    fun touchOutsideNoCanceled() {
        cancelOnTouchOutside = false
    }

    fun alignBottom() {
        this.bottomAligned = true
    }

    fun alignRight() {
        this.rightAligned = true
    }

    // 如果需要覆盖遮罩颜色，需在show（）之前调用hideMask()
    fun hideMask() {
        this.maskHidden = true
    }

    fun isBottom(): Boolean {
        return bottomAligned
    }

    fun isRight(): Boolean {
        return rightAligned
    }

    abstract fun createBinding(): ViewBinding

    abstract fun initView()

    abstract fun initData()

    fun setDismissListener(listener: IDismissListener) {
        dismissHandler = listener
    }

    @Override
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // createBinding is called on each view creation; subclasses keep their own reference to
        // the binding.
        val binding = createBinding()
        return binding.root
    }

    @Override
    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Override
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener is called after the framework's own dismiss handling.
        if (dismissHandler != null)
            dismissHandler?.onDismiss()
    }

    @Throws(Exception::class)
    fun show(context: Context?) {
        // A null context is ignored, a non-FragmentActivity throws, and an already resumed dialog
        // or a destroyed manager returns without showing.
        if (context == null) return
        if (context !is FragmentActivity) {
            throw Exception("must is FragmentActivity")
        }
        if (isResumed) return
        val supportFragmentManager = context.supportFragmentManager
        if (supportFragmentManager.isDestroyed) return
        // The hash code keeps the tag distinct per dialog instance.
        val tag = "dialog" + hashCode()
        val stateSaved = supportFragmentManager.isStateSaved
        // After state is saved, showNow would throw, so the code sets the flags show() normally
        // sets and commits while allowing state loss; if either reflective write fails, the dialog
        // is not added.
        if (stateSaved) {
            var dismissed = false
            var shown = false
            try {
                val dismissField =
                    DialogFragment::class.java.getDeclaredField("mDismissed")
                dismissField.isAccessible = true
                dismissField[this] = false
                dismissed = true
            } catch (ex: Exception) {
            }
            try {
                val shownByMeField =
                    DialogFragment::class.java.getDeclaredField("mShownByMe")
                shownByMeField.isAccessible = true
                shownByMeField[this] = true
                shown = true
            } catch (ex: Exception) {
            }
            if (dismissed && shown) {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.add(this, tag)
                fragmentTransaction.commitNowAllowingStateLoss()
            }
        } else {
            showNow(supportFragmentManager, tag)
        }
    }
}
