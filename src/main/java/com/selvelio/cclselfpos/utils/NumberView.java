/*
 * A numeric keypad with ten digits, backspace and a confirm key, inflated into this LinearLayout,
 * which edits the EditText given to attachTo. Every key goes through onClick. Digits are inserted
 * and backspace deletes at the target's cursor, while the confirm key is passed on to the listener
 * set by setOnLoginViewClickListener. Until attachTo is called, key presses only play the sound.
 */
package com.selvelio.cclselfpos.utils;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.utilcode.util.KeyboardUtils;
import com.selvelio.utilcode.util.LogUtils;

public class NumberView extends LinearLayout implements View.OnClickListener{

	private Context _context;
	private OnLoginViewClickListener _onLoginViewClickListener;
	private EditText mEditText;

	
	public NumberView(Context context) {
		this(context, null);
	}
	
	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initView();
	}
	
	/**
	 * All keys share this view as listener, so onClick tells them apart by id; each id must exist
	 * in the layout.
	 */
	private void initView() {
		LayoutInflater lif = LayoutInflater.from(_context);
        View view = lif.inflate(R.layout.number_view, this, true);
        view.findViewById(R.id.btn_NumberOne).setOnClickListener(this);
        view.findViewById(R.id.btn_NumberTwo).setOnClickListener(this);
        view.findViewById(R.id.btn_NumberThree).setOnClickListener(this);
        view.findViewById(R.id.btn_NumberFour).setOnClickListener(this);
        view.findViewById(R.id.btn_NumberFive).setOnClickListener(this);
        view.findViewById(R.id.btn_NumberSix).setOnClickListener(this);
        view.findViewById(R.id.btn_NumberSeven).setOnClickListener(this);
        view.findViewById(R.id.btn_NumberEight).setOnClickListener(this);
        view.findViewById(R.id.btn_NumberNine).setOnClickListener(this);
        view.findViewById(R.id.btn_NumberZero).setOnClickListener(this);
        view.findViewById(R.id.btn_NumbeBackspace).setOnClickListener(this);
        view.findViewById(R.id.btn_NumberYes).setOnClickListener(this);	
        }

	@Override
	public void onClick(View v) {
		try {
			SoundPlayUtil.getInstance().play(9);
			//无法输入
			if (mEditText == null) {
				return;
			}
	        Editable editable = mEditText.getText();
	        // Edits happen at the selection start, so a digit lands at the cursor: "12" with the
	        // cursor at 1 and key 5 gives "152".
	        int start = mEditText.getSelectionStart();
	        
	        switch (v.getId()) {
			case R.id.btn_NumbeBackspace:
				// Deletes only the character left of the cursor; nothing happens at position 0 or
				// on empty text.
				if (editable != null && editable.length() > 0  && start > 0) {
					editable.delete(start - 1, start);
				}
				break;
			case R.id.btn_NumberOne:
				editable.insert(start, Character.toString('1'));
				break;
			case R.id.btn_NumberTwo:
				editable.insert(start, Character.toString('2'));
				break;
			case R.id.btn_NumberThree:
				editable.insert(start, Character.toString('3'));
				break;
			case R.id.btn_NumberFour:
				editable.insert(start, Character.toString('4'));
				break;
			case R.id.btn_NumberFive:
				editable.insert(start, Character.toString('5'));
				break;
			case R.id.btn_NumberSix:
				editable.insert(start, Character.toString('6'));
				break;
			case R.id.btn_NumberSeven:
				editable.insert(start, Character.toString('7'));
				break;
			case R.id.btn_NumberEight:
				editable.insert(start, Character.toString('8'));
				break;
			case R.id.btn_NumberNine:
				editable.insert(start, Character.toString('9'));
				break;
			case R.id.btn_NumberZero:
				editable.insert(start, Character.toString('0'));
				break;
			// Confirm leaves the text unchanged and only notifies the listener, if one is set,
			// passing the pressed key. It is still ignored while no field is attached, since the
			// null check above returns first.
			case R.id.btn_NumberYes:
				if (_onLoginViewClickListener != null) {
					_onLoginViewClickListener.loginViewButtonClicked(v);
				}
				break;
			default:
				break;
			}
		}catch (Exception e) {
			// Any exception from editing or from the listener ends up here and is only logged.
			e.printStackTrace();
			LogUtils.e(e.getMessage().toString());
		}
	}
	public interface OnLoginViewClickListener {
		void loginViewButtonClicked(View view);
	}
	
	public void setOnLoginViewClickListener(OnLoginViewClickListener loginViewClickListener) {
		this._onLoginViewClickListener = loginViewClickListener;
	}

    /**
     * Stores the target and hides the system soft keyboard for it; a later call sends input to the
     * new field.
     */
    public void attachTo(EditText editText) {
    	mEditText = editText;
    	KeyboardUtils.hideSystemSofeKeyboard(_context.getApplicationContext(), mEditText);
    }
    
}
