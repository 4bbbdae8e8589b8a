/*
 * Shows, in a bottom-styled dialog, the text NumberConverter.toChineseAmount produces for a
 * numeric string, with cancel and copy buttons. onCreate sets the layout and then calls
 * updateResult. updateResult cuts the fraction to two digits and shows fixed zero text for zero
 * amounts. It appends 整 only when the input had no decimal point.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import com.gm.clear.daily.R
import app.ui.view.dialog.ClipboardHelper

class NumberResultDialog(activity: Activity, capitalStr:String):Dialog(activity,R.style.BottomDialog) {

    /**
     * Rewritten only when the input ends in a bare dot, so "5." becomes "5".
     */
    private var capital = capitalStr

    @SuppressLint("SetTextI18n")
    fun updateResult(){
        findViewById<android.widget.TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<android.widget.TextView>(R.id.tv_copy).setOnClickListener {
            ClipboardHelper.copy(findViewById<android.widget.TextView>(R.id.tv_result).text.toString())
            dismiss()
        }

        //若capital小数位多于2位，则只截取前两位
        var beforePart = ""
        var afterPart = ""
        var finalNum:String = capital
        // Only a dot past the first character splits the input. "12.345" gives "12" and "345", cut
        // to "34", so finalNum is "12.34". Input such as "5" or ".5" leaves both parts empty and
        // finalNum unchanged.
        if(capital.indexOf(".") > 0){
            beforePart = capital.substring(0,capital.indexOf("."))
            afterPart = capital.substring(capital.indexOf(".")+1)
            // With a bare trailing dot, afterPart becomes "0", so "5." is converted as "5.0" and
            // gets no 整 suffix.
            if(afterPart.isEmpty()){
                capital = beforePart
                afterPart = "0"
            }else{
                afterPart = capital.substring(capital.indexOf(".")+1)
            }
            if (TextUtils.isEmpty(afterPart)) {
                finalNum = "$beforePart.$afterPart"
            } else {
                if (afterPart.length > 2) {
                    afterPart = afterPart.substring(0, 2)
                    finalNum = "$beforePart.$afterPart"

                } else {
                    finalNum = "$beforePart.$afterPart"
                }
            }

        }

        if(capital == "0"){
            findViewById<android.widget.TextView>(R.id.tv_result).text = "零元整"
            return
        }

        // A zero integer part with a fraction that truncates to zero shows the zero text without
        // calling the converter; for example "0.004" is cut to "00".
        if(beforePart=="0"){
            //小数为0
            if(afterPart.isEmpty()){
                findViewById<android.widget.TextView>(R.id.tv_result).text = "零元整"
                return
            }
            if(afterPart.length == 1){
                if(afterPart.substring(0,1) =="0"){
                    findViewById<android.widget.TextView>(R.id.tv_result).text = "零元整"
                    return
                }
            }
            if(afterPart.length >= 2){
                if(afterPart.substring(0,2) =="00"){
                    findViewById<android.widget.TextView>(R.id.tv_result).text = "零元整"
                    return
                }
            }
        }

        // afterPart is empty only for input that was never split, so "5" shows the conversion of
        // "5" followed by 整.
        if (TextUtils.isEmpty(afterPart)) {
            if(beforePart == "0"){
                findViewById<android.widget.TextView>(R.id.tv_result).text = "零元整"
                return
            }
            findViewById<android.widget.TextView>(R.id.tv_result).text = NumberConverter.toChineseAmount(finalNum) + "整"
        } else {
            findViewById<android.widget.TextView>(R.id.tv_result).text = NumberConverter.toChineseAmount(finalNum)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_number_result)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // The result views are looked up with findViewById, so this must run after
        // setContentView.
        updateResult()
    }
}
