/*
 * Wraps an inflated text field in a FrameLayout that adds a clear button and a label, where the
 * label doubles as an error message. The clear button is shown only while the field has focus and
 * holds text. Styled attributes can switch the field to password or number input, change its text
 * size and tint, and set its hint and label text. In number mode, leaving the field checks for 9
 * or 10 digits and shows or hides the label. Callers read and write the text, hint and error state
 * through the public methods instead of touching the inner views.
 */
package th.co.midetec.nostramap.view.clearableEditText

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import kotlinx.android.synthetic.main.custom_clearable_edittext.view.*
import th.co.midetec.nostramap.R

class ClearableEditText : FrameLayout {

    /**
     * Every constructor runs the same three steps in this order: the layout is inflated before the
     * listeners refer to its views, and the attribute step may replace the focus listener set just
     * before it.
     */
    constructor(context: Context) : super(context){
        initInflate()
        initInstance()
        initInstanceWithAttr(context,null,0,0)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initInflate()
        initInstance()
        initInstanceWithAttr(context,attrs,0,0)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initInflate()
        initInstance()
        initInstanceWithAttr(context,attrs,defStyleAttr,0)
    }
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initInflate()
        initInstance()
        initInstanceWithAttr(context,attrs,defStyleAttr,defStyleRes)
    }

    private fun initInflate(){
        // Passing this as root attaches the layout's views as children of this FrameLayout, which
        // is where the synthetic view properties look them up.
        inflate(context, R.layout.custom_clearable_edittext,this)
    }

    private fun initInstance(){

        // Focus rule for the clear button: it is visible only while the field is focused and not
        // empty, and it is hidden whenever focus is lost.
        this.edt_custom_view.onFocusChangeListener = object :OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus){
                    if (edt_custom_view.text.isNotEmpty()){
                        imb_custom_view.visibility= View.VISIBLE
                    }
                    else{
                        imb_custom_view.visibility= View.GONE
                    }
                }else imb_custom_view.visibility= View.GONE
                if (hasFocus) edt_custom_view.background
            }
        }

        this.edt_custom_view.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The button needs both text and focus, so text set with setText while the field
                // is unfocused leaves it hidden.
                if (s!!.isNotEmpty() && edt_custom_view.isFocused) imb_custom_view.visibility= View.VISIBLE
                else imb_custom_view.visibility= View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Clearing the text fires afterTextChanged with empty text, and that hides the button
        // again.
        this.imb_custom_view.setOnClickListener {
           clearText()
        }
    }

    private fun initInstanceWithAttr(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int){
        // load attributes
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ClearableEditText,
            defStyleAttr, defStyleRes
        )
        // The finally block recycles the TypedArray even if a read throws.
        try {

            val isPassword = a.getBoolean(4,false)
            val is10Number = a.getBoolean(3,false)
            val isWhite = a.getBoolean(6,false)
            val isGrey = a.getBoolean(5,false)
            val textSize = a.getFloat(1,0f)
            val title  = a.getString(7)
            if (isPassword){
                // If the number flag is also set, this inputType is overwritten below; the font
                // set here remains.
                this.edt_custom_view.inputType= InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                this.edt_custom_view.typeface= ResourcesCompat.getFont(context, R.font.notosan_th_ui_regular)

            }
            this.edt_custom_view.hint= a.getString(2)
            // The label starts with the title attribute as its text, and showError and
            // disableError only toggle its visibility.
            this.txv_custom_view.text= title

            if (isWhite){
                this.edt_custom_view.backgroundTintList= ContextCompat.getColorStateList(context,R.color.custom_edt_white_yellow)
            }
            // This replaces the focus listener from initInstance, so it repeats the clear-button
            // rule before adding the check.
            if (is10Number){
                this.edt_custom_view.inputType= InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                // validates the number length (9 to 10 digits) when focus leaves
                this.edt_custom_view.onFocusChangeListener = object :OnFocusChangeListener{
                    override fun onFocusChange(view: View?, hasFocus: Boolean) {
                        if (hasFocus){
                            if (edt_custom_view.text.isNotEmpty()){
                                imb_custom_view.visibility= View.VISIBLE
                            }
                            else{
                                imb_custom_view.visibility= View.GONE
                            }
                        }else imb_custom_view.visibility= View.GONE
                        val str = edt_custom_view.text.toString()
                        if (!hasFocus) {
                            if (str.isNotEmpty()) {
                                // Only 9 or 10 digits pass; a sign or decimal point fails. For
                                // example, "-12345678" and "0812345678." both fail.
                                if (str.length in 9..10 && str.all { it.isDigit() }) {
                                    disableError()
                                } else {
                                    showError()
                                }
                            } else {
                                disableError()
                            }
                        }
                    }
                }

            }
            // A value of 0 means no size was given, so the layout's own text size is kept;
            // otherwise the value is applied in sp.
            if (textSize != 0f){
                this.edt_custom_view.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize)
            }
            // This is applied after the white tint, so if both flags are set the grey tint wins.
            if (isGrey){
                this.edt_custom_view.backgroundTintList= ContextCompat.getColorStateList(context,
                    R.color.custom_edt_white_white)
            }

            this.invalidate()
        } finally {
            a.recycle()
        }
    }


    private fun clearText(){
        this.edt_custom_view.text.clear()
    }
    fun setText(s: String){
        this.edt_custom_view.setText(s)
    }
    fun getText():String{
        return this.edt_custom_view.text.toString()
    }
    /**
     * The JvmName keeps this getter from clashing with getText() in the JVM signature.
     */
    val text: String @JvmName("text") get() = getText()
    fun showError(){
        this.txv_custom_view.visibility = View.VISIBLE
    }
    fun disableError(){
        this.txv_custom_view.visibility = View.GONE
    }
    fun setHint(hint: String){
        this.edt_custom_view.hint= hint
    }
    var hint: CharSequence? @JvmName("hint") get() = edt_custom_view.hint
        @JvmName("hint") set(hint) { edt_custom_view.hint = hint }

    /**
     * Adds the watcher to the inner field alongside the built-in one, so both run on every change.
     */
    fun addTextChangedListener(textWatcher: TextWatcher){
        this.edt_custom_view.addTextChangedListener(textWatcher)
    }

}
