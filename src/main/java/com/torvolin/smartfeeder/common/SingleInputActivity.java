/*
 * Collects one line of text from the user and hands it back to the caller. initData configures the
 * field from Intent extras: hint, starting text, input type, and the length and numeric limits.
 * The toolbar "complete" button or the keyboard Done action puts the text into a RESULT_OK Intent
 * along with the caller's pass-through extras, while back returns RESULT_CANCELED with no data.
 * For decimal input, a nested InputFilter rejects or rewrites each edit so the field keeps one
 * point, a bounded number of decimals and a value within the limit.
 */
package com.torvolin.smartfeeder.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.base.BaseActivity;
import com.torvolin.smartfeeder.common.constant.FuncConstance;
import com.torvolin.smartfeeder.common.utils.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SingleInputActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
  private EditText etSingleInput;
  private String otherData;
  private Serializable otherSerializableData;

  @Override
  public void initView() {
    setTvToolbarRight(R.string.complete, this);
    etSingleInput = findViewById(R.id.etSingleInput);
    etSingleInput.setOnEditorActionListener(this);
    SystemUtil.showSoftInputFromWindow(this, etSingleInput);
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    String title = getIntent().getStringExtra("title");
    String hint = getIntent().getStringExtra("hint");
    int inputType = getIntent().getIntExtra("extra_input_type", InputType.TYPE_CLASS_TEXT);
    CharSequence curText = getIntent().getCharSequenceExtra("extra_single_input_cur_text");
    // The default is the filter's static MAX_VALUE, which is 50 until some filter instance in this
    // process is built with another value.
    int maxValue = getIntent().getIntExtra("extra_single_input_max_value", EditorInputFilter.MAX_VALUE);
    int maxPointer = getIntent().getIntExtra("extra_single_input_max_pointer", FuncConstance.NUMBER_MAX_POINTER_NUM);
    otherData = getIntent().getStringExtra("extra_single_input_other_data");
    otherSerializableData = getIntent().getSerializableExtra("extra_serializable_data");
    etSingleInput.setHint(hint);
    // The starting text is set before setFilters, so neither the length filter nor the decimal
    // filter checks it.
    etSingleInput.setText(curText);
    etSingleInput.setInputType(inputType);
    ArrayList<InputFilter> filters = new ArrayList<>();
    int maxLength = getIntent().getIntExtra("extra_single_input_max_length", 0);
    if (maxLength > 0) {
      filters.add(new InputFilter.LengthFilter(maxLength));
    }
    // The decimal filter applies only when the input type is exactly number-with-decimal; signed
    // or other number variants skip it.
    if (inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
      filters.add(new EditorInputFilter(maxValue, maxPointer));
    }
    InputFilter[] arr = new InputFilter[filters.size()];
    for (int i = 0; i < filters.size(); i++) {
      arr[i] = filters.get(i);
    }
    etSingleInput.setFilters(arr);
    // Moves the cursor to the end of the starting text; skipped when there is none.
    if (ObjectUtils.isNotEmpty(curText)) {
      etSingleInput.setSelection(curText.length());
    }
    setToolbarTitle(title);
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override
  public void onClick(View v) {
    if (v == tvToolbarRight) {
      Intent i = new Intent();
      i.putExtra("extra_single_input_result", etSingleInput.getText().toString());
      i.putExtra("extra_single_input_other_data", otherData);
      // Returned under a different key from "extra_serializable_data", the key it was read with.
      i.putExtra("extra_single_input_other_serializable_data", otherSerializableData);
      setResult(RESULT_OK, i);
      finish();
    }
  }

  @Override
  public int getContentView() {
    return R.layout.activity_comm_single_input;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      // Done takes the same path as the toolbar button; returning true marks the action as
      // handled.
      onClick(tvToolbarRight);
      return true;
    }
    return false;
  }

  private static class EditorInputFilter implements InputFilter {
    private Pattern p;
    private static final String POINTER = ".";
    /**
     * Both limits are static, so each constructor call overwrites them for every instance and for
     * the default read in initData.
     */
    private static int POINTER_LENGTH = 1;
    private static int MAX_VALUE = 50;

    private EditorInputFilter(int maxValue, int maxPointer) {
      MAX_VALUE = maxValue;
      POINTER_LENGTH = maxPointer;
      // Matches a source made only of digits and points, the empty string included.
      String reg = "([0-9]|\\.)*";
      p = Pattern.compile(reg);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      String sourceText = source.toString();
      String destText = dest.toString();
      // An empty source is a deletion, and returning "" lets it go ahead. Example: deleting the 5
      // from "5.3" puts "0" in its place, giving "0.3".
      if (TextUtils.isEmpty(sourceText)) {
        //删除小数点前的首位时替换为0
        if (dstart == 0 && destText.indexOf(POINTER) == 1) {
          return "0";
        }
        return "";
      }
      Matcher m = p.matcher(source);
      //已经输入小数点的情况
      if (destText.contains(POINTER)) {
        if (!m.matches()) {
          return "";
        } else {
          // Refuses a second point.
          if (POINTER.equals(sourceText)) {
            return "";
          }
          //限制小数点后的位数
          int index = destText.indexOf(POINTER);
          int length = destText.trim().length();
          // length - index counts the point plus the decimals, so edits after the point stop once
          // POINTER_LENGTH decimals exist. Example with 2: "3.1" gives 3 - 1 = 2, so another digit
          // is allowed; "3.12" gives 3, so the next one is refused.
          if (length - index > POINTER_LENGTH && dstart > index) {
            return "";
          }
        }
      } else {
        if (!m.matches()) {
          return "";
        } else {
          if (POINTER.equals(sourceText) && dstart == 0) {
            //不允许以.开始
            return "0" + POINTER;
          }
          // A leading zero is refused while no point has been typed.
          if ("0".equals(sourceText) && dstart == 0) {
            return "";
          }
        }
      }
      //验证大小
      double sumText = Double.parseDouble(destText.substring(0, dstart) + sourceText + destText.substring(dend));
      if (sumText > MAX_VALUE) {
        // Over the limit, the replaced range is returned as it was, so the edit has no effect.
        // Example with a limit of 50: typing 1 after "5" would give 51, so the field stays "5".
        return dest.subSequence(dstart, dend);
      }
      // The new text replaces the range, which for a plain insertion is empty.
      return sourceText;
    }
  }
}
