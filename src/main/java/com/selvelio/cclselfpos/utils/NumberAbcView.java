/*
 * An on-screen keyboard with digit keys, 26 letter keys, a caps toggle, delete and clear, which
 * types into the EditText last passed to attachTo. The constructor inflates the keyboard layout
 * into this LinearLayout and makes onClick the handler of every key. onClick edits the target's
 * Editable at its cursor. The letter keys' labels are the only case state: the caps key rewrites
 * all 26 labels, and a typed key inserts whatever label it shows.
 */
package com.selvelio.cclselfpos.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.utilcode.util.KeyboardUtils;
import com.selvelio.utilcode.util.LogUtils;

public class NumberAbcView extends LinearLayout implements View.OnClickListener{

	private Context _context;
	private OnLoginViewClickListener _onLoginViewClickListener;
	/**
	 * Stays null until attachTo is called; while it is null, a key press only plays the sound.
	 */
	private EditText mEditText;

	/**
	 * Letter keys are kept as fields because the case methods rewrite their labels, and mBtnA's
	 * label tells onClick which case is current.
	 */
	private Button mBtnA, mBtnB, mBtnC, mBtnD, mBtnE, mBtnF, mBtnG, mBtnH, mBtnI,
	 mBtnJ, mBtnK, mBtnL, mBtnM, mBtnN, mBtnO, mBtnP, mBtnQ,
	 mBtnR, mBtnS, mBtnT, mBtnU, mBtnV, mBtnW, mBtnX, mBtnY, mBtnZ;
	
	public NumberAbcView(Context context) {
		this(context, null);
	}
	
	public NumberAbcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initView();
	}
	
	/**
	 * Inflates with attachToRoot true, so the keys become children of this view. Every id looked
	 * up here must exist in the layout, or setOnClickListener throws on the null result.
	 */
	private void initView() {
		LayoutInflater lif = LayoutInflater.from(_context);
        View view = lif.inflate(R.layout.popup_keyboard, this, true);
        view.findViewById(R.id.btn_s_0).setOnClickListener(this);
        view.findViewById(R.id.btn_s_1).setOnClickListener(this);
        view.findViewById(R.id.btn_s_2).setOnClickListener(this);
        view.findViewById(R.id.btn_s_3).setOnClickListener(this);
        view.findViewById(R.id.btn_s_4).setOnClickListener(this);
        view.findViewById(R.id.btn_s_5).setOnClickListener(this);
        view.findViewById(R.id.btn_s_6).setOnClickListener(this);
        view.findViewById(R.id.btn_s_7).setOnClickListener(this);
        view.findViewById(R.id.btn_s_8).setOnClickListener(this);
        view.findViewById(R.id.btn_s_9).setOnClickListener(this);
        mBtnA= (Button) view.findViewById(R.id.btn_s_a);
        mBtnB= (Button) view.findViewById(R.id.btn_s_b);
        mBtnC= (Button) view.findViewById(R.id.btn_s_c);
        mBtnD= (Button) view.findViewById(R.id.btn_s_d);
        mBtnE= (Button) view.findViewById(R.id.btn_s_e);
        mBtnF= (Button) view.findViewById(R.id.btn_s_f);
        mBtnG= (Button) view.findViewById(R.id.btn_s_g);
        mBtnH= (Button) view.findViewById(R.id.btn_s_h);
        mBtnI= (Button) view.findViewById(R.id.btn_s_i);
        mBtnJ= (Button) view.findViewById(R.id.btn_s_j);
        mBtnK= (Button) view.findViewById(R.id.btn_s_k);
        mBtnL= (Button) view.findViewById(R.id.btn_s_l);
        mBtnM= (Button) view.findViewById(R.id.btn_s_m);
        mBtnN= (Button) view.findViewById(R.id.btn_s_n);
        mBtnO= (Button) view.findViewById(R.id.btn_s_o);
        mBtnP= (Button) view.findViewById(R.id.btn_s_p);
        mBtnQ= (Button) view.findViewById(R.id.btn_s_q);
        mBtnR= (Button) view.findViewById(R.id.btn_s_r);
        mBtnS= (Button) view.findViewById(R.id.btn_s_s);
        mBtnT= (Button) view.findViewById(R.id.btn_s_t);
        mBtnU= (Button) view.findViewById(R.id.btn_s_u);
        mBtnV= (Button) view.findViewById(R.id.btn_s_v);
        mBtnW= (Button) view.findViewById(R.id.btn_s_w);
        mBtnX= (Button) view.findViewById(R.id.btn_s_x);
        mBtnY= (Button) view.findViewById(R.id.btn_s_y);
        mBtnZ= (Button) view.findViewById(R.id.btn_s_z);
        
        
        view.findViewById(R.id.btn_s_caps).setOnClickListener(this);
        view.findViewById(R.id.btn_s_del).setOnClickListener(this);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        
        mBtnA.setOnClickListener(this);
        mBtnB.setOnClickListener(this);
        mBtnC.setOnClickListener(this);
        mBtnD.setOnClickListener(this);
        mBtnE.setOnClickListener(this);
        mBtnF.setOnClickListener(this);
        mBtnG.setOnClickListener(this);
        mBtnH.setOnClickListener(this);
        mBtnI.setOnClickListener(this);
        mBtnJ.setOnClickListener(this);
        mBtnK.setOnClickListener(this);
        mBtnL.setOnClickListener(this);
        mBtnM.setOnClickListener(this);
        mBtnN.setOnClickListener(this);
        mBtnO.setOnClickListener(this);
        mBtnP.setOnClickListener(this);
        mBtnQ.setOnClickListener(this);
        mBtnR.setOnClickListener(this);
        mBtnS.setOnClickListener(this);
        mBtnT.setOnClickListener(this);
        mBtnU.setOnClickListener(this);
        mBtnV.setOnClickListener(this);
        mBtnW.setOnClickListener(this);
        mBtnX.setOnClickListener(this);
        mBtnY.setOnClickListener(this);
        mBtnZ.setOnClickListener(this);
	}

	/**
	 * Each press plays the sound and, when a target is attached, sets its text color to black
	 * before editing. Exceptions are caught and logged, so a failed edit leaves the keyboard
	 * working.
	 */
	@Override
	public void onClick(View v) {
		try {
			SoundPlayUtil.getInstance().play(9);
			//无法输入
			if (mEditText == null) {
				return;
			}else {
				mEditText.setTextColor(Color.BLACK);
			}
	        Editable editable = mEditText.getText();
	        // Both insert and delete use the selection start; with a range selected, text goes in
	        // before it and the range stays.
	        int start = mEditText.getSelectionStart();
	        
	        switch (v.getId()) {
			case R.id.btn_s_del:
				// Removes the character left of the cursor: "AB" with the cursor at 2 becomes "A";
				// at position 0 nothing is removed.
				if (editable != null && editable.length() > 0  && start > 0) {
					editable.delete(start - 1, start);
				}
				break;
				
			case R.id.btn_clear:
				mEditText.setText("");
				break;
				
			case R.id.btn_s_caps:
				// The label "A" on mBtnA means upper case, so the toggle goes to lower; any other
				// label switches all 26 keys to upper.
				if (mBtnA.getText().toString().equals("A")) {
					allBtnLower();
				}else {
					allBtnUppter();
				}
				break;

			default:
				// Digits and letters land here. findViewById on a view returns the view itself
				// when the id is its own, so this reads v's label, such as "7" or "Q".
				String num = ((Button) v.findViewById(v.getId())).getText().toString();
		        editable.insert(start, num);
		        // Letters return to lower case after every typed key, so caps holds for one
		        // character.
		        allBtnLower();
				break;
			}
		
		   
		}catch (Exception e) {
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
     * Must be called before keys do anything. Stores the target and hides the system soft keyboard
     * for it; calling it again sends later input to the new field.
     */
    public void attachTo(EditText editText) {
    	mEditText = editText;
    	KeyboardUtils.hideSystemSofeKeyboard(_context.getApplicationContext(), mEditText);
    }
    
    //大写
    private void allBtnUppter() {
    	// Upper-case labels; since onClick inserts the label text, this makes the next letter key
    	// type a capital.
    	mBtnA.setText("A");
    	mBtnB.setText("B");
    	mBtnC.setText("C");
    	mBtnD.setText("D");
    	mBtnE.setText("E");
    	mBtnF.setText("F");
    	mBtnG.setText("G");
    	mBtnH.setText("H");
    	mBtnI.setText("I");
    	mBtnJ.setText("J");
    	mBtnK.setText("K");
    	mBtnL.setText("L");
    	mBtnM.setText("M");
    	mBtnN.setText("N");
    	mBtnO.setText("O");
    	mBtnP.setText("P");
    	mBtnQ.setText("Q");
    	mBtnR.setText("R");
    	mBtnS.setText("S");
    	mBtnT.setText("T");
    	mBtnU.setText("U");
    	mBtnV.setText("V");
    	mBtnW.setText("W");
    	mBtnX.setText("X");
    	mBtnY.setText("Y");
    	mBtnZ.setText("Z");
    }
    
    //小写
    private void allBtnLower() {
    	// Lower-case labels, the state each typed key leaves behind.
    	mBtnA.setText("A".toLowerCase());
    	mBtnB.setText("B".toLowerCase());
    	mBtnC.setText("C".toLowerCase());
    	mBtnD.setText("D".toLowerCase());
    	mBtnE.setText("E".toLowerCase());
    	mBtnF.setText("F".toLowerCase());
    	mBtnG.setText("G".toLowerCase());
    	mBtnH.setText("H".toLowerCase());
    	mBtnI.setText("I".toLowerCase());
    	mBtnJ.setText("J".toLowerCase());
    	mBtnK.setText("K".toLowerCase());
    	mBtnL.setText("L".toLowerCase());
    	mBtnM.setText("M".toLowerCase());
    	mBtnN.setText("N".toLowerCase());
    	mBtnO.setText("O".toLowerCase());
    	mBtnP.setText("P".toLowerCase());
    	mBtnQ.setText("Q".toLowerCase());
    	mBtnR.setText("R".toLowerCase());
    	mBtnS.setText("S".toLowerCase());
    	mBtnT.setText("T".toLowerCase());
    	mBtnU.setText("U".toLowerCase());
    	mBtnV.setText("V".toLowerCase());
    	mBtnW.setText("W".toLowerCase());
    	mBtnX.setText("X".toLowerCase());
    	mBtnY.setText("Y".toLowerCase());
    	mBtnZ.setText("Z".toLowerCase());
	}
}
