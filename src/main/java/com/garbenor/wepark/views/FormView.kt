/*
 * Custom FrameLayout that inflates form_view_layout into itself and fills its title and info
 * TextViews from the form_view styleable attributes. Inflation runs during construction.
 * Construction also stores the info TextView so that setInfo and setInfoColor can change it later.
 */
package com.garbenor.wepark.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.garbenor.wepark.R

class FormView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Each lazy property reads one attribute from its own TypedArray and recycles it; all three
     * are first read inside init().
     */
    private val title by lazy {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.form_view)
        val value = typedArray.getString(R.styleable.form_view_title)
        typedArray.recycle()
        value
    }
    private val info by lazy {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.form_view)
        val value = typedArray.getString(R.styleable.form_view_info)
        typedArray.recycle()
        value
    }
    private val infoColor by lazy {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.form_view)
        val value = typedArray.getString(R.styleable.form_view_infoColor)
        typedArray.recycle()
        value
    }

    init {
        init()
    }

    lateinit var rootview: View
    lateinit var infoView: TextView

    fun setInfo(s: String) {
        infoView.text = s
    }

    fun setInfoColor(s: Int) {
        infoView.setTextColor(s)
    }

    @SuppressLint("WrongConstant")
    fun init() {

        // With attachToRoot true, inflate returns this FormView itself, so rootview is the view
        // and not the layout's root.
        rootview = LayoutInflater.from(context).inflate(R.layout.form_view_layout, this, true)

        rootview.apply {
            findViewById<TextView>(R.id.title)
                    .run {
                        text = title
                    }

            findViewById<TextView>(R.id.info)
                    .run {
                        text = info
                        // A missing infoColor falls back to #333333; a string Color.parseColor
                        // cannot read throws during construction.
                        setTextColor(Color.parseColor(infoColor ?: "#333333"))
                        infoView = this
                    }
        }

    }
}
