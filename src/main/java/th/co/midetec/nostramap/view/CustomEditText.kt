/*
 * Builds a compound text field: the container inflates R.layout.custom_edittext into itself, then
 * reads CustomEditText styled attributes to set the input type, length limit, hint, initial text
 * and image visibility on the inflated children. Every constructor inflates before reading
 * attributes, because attribute handling finds the child views by id. After construction, the
 * public members forward to the inner EditText, which is looked up again on each call.
 */
package th.co.midetec.nostramap.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputLayout
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.visible

class CustomEditText : ConstraintLayout {
    constructor(context: Context) : super(context) {
        initInflate()
        initInstanceWithAttr(context, null, 0, 0)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initInflate()
        initInstanceWithAttr(context, attrs, 0, 0)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initInflate()
        initInstanceWithAttr(context, attrs, defStyleAttr, 0)
    }

    private fun initInflate() {
        inflate(context, R.layout.custom_edittext, this)

    }

    /**
     * Attributes are read by position in the styleable array. Block order matters: if both the
     * password and digit-only flags are set, the digit-only block runs last and its input type
     * replaces the password one. Recycling in finally releases the TypedArray even if a read
     * throws.
     */
    private fun initInstanceWithAttr(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val attrsArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomEditText, defStyleAttr, defStyleRes)
        try {
            val hint = attrsArray.getString(5)
            val text = attrsArray.getString(6)
            val isPassword = attrsArray.getBoolean(3, false)
            val isDigitOnly = attrsArray.getBoolean(2, false)
            val isShowImage = attrsArray.getBoolean(4, false)
            // The text size attribute is read but not applied
            attrsArray.getFloat(0, 16.0F)
            val maxLength = attrsArray.getInteger(1, 0)


            if (isPassword) {
                findViewById<EditText>(R.id.edt_custom_edit_text).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<EditText>(R.id.edt_custom_edit_text).typeface = ResourcesCompat.getFont(context,R.font.notosan_th_ui_regular)
            }

            // The default of 0 adds no filter. A positive value such as 10 replaces the field's
            // filters with a single LengthFilter of 10.
            if (maxLength>0){
                findViewById<EditText>(R.id.edt_custom_edit_text).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            }

             if (isDigitOnly)
                findViewById<EditText>(R.id.edt_custom_edit_text).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL

            findViewById<TextInputLayout>(R.id.input_layout_custom_edit_text).hint = hint

            findViewById<EditText>(R.id.edt_custom_edit_text).setText(text)
            findViewById<ImageView>(R.id.img_down_custom_edit_text).visible(isShowImage)

            invalidate()
        } finally {
            attrsArray.recycle()
        }
    }

    fun setText(msg: String) {
        findViewById<EditText>(R.id.edt_custom_edit_text).setText(msg)
    }

    val text: String
        get() = findViewById<EditText>(R.id.edt_custom_edit_text).text.toString()

    /**
     * This overloads rather than overrides View.setOnClickListener, and it attaches clicks to the
     * inner EditText, not to this container.
     */
    fun setOnClickListener(function: (View) -> Unit) {
        findViewById<EditText>(R.id.edt_custom_edit_text).setOnClickListener {
            function(it)
        }
    }

    fun addTextChangedListener(textWatcher: TextWatcher){
        findViewById<EditText>(R.id.edt_custom_edit_text).addTextChangedListener(textWatcher)
    }

    /**
     * Despite the name, this sets a flag and returns nothing; false stops the inner field from
     * taking focus on touch.
     */
    fun isFocusableInTouchMode(isShow:Boolean){
        findViewById<EditText>(R.id.edt_custom_edit_text).isFocusableInTouchMode = isShow
    }


}
