/*
 * Shows and lays out one question screen, where every size and position is computed from a 640x480
 * reference and scaled to p000.screenWidth and p000.screenHeight. onCreate places the fixed
 * widgets and builds four option views with setupOptionViews. It then calls refreshPage, which
 * reconfigures the widgets for the entry at boxIndex: type 'H' gets a typed answer field and type
 * 'G' gets up to four tab-separated choices. A question with images is drawn from
 * AppState.instance.frames after scaleBitmap resizes it. onCreate starts a StepLoopRunnable thread
 * after setting running to 1, and onDestroy sets running back to 0, saves boxIndex and stops
 * playback through AppState.
 */
package selrilor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Screen for one question at a time from AppState.instance.entries, indexed by boxIndex. Layout
 * values are written against a 640x480 reference and scaled by p000.screenWidth and
 * p000.screenHeight.
 */
public class p008 extends Activity implements OnCompletionListener {
	Button soundButton;
	Rect margins = new Rect();
	ImageView hintImage;
	Button pageUpButton;
	Button pageDownButton;
	Button exitButton;
	/**
	 * Set to 1 in onCreate just before the StepLoopRunnable thread starts, and reset to 0 as the
	 * first step of onDestroy.
	 */
	int running = 0;
	EditText answerInput;
	int step = 0;
	/**
	 * Declared volatile, so a value written on one thread is seen by other threads without
	 * locking; it starts at -1.
	 */
	volatile int requestedStep = -1;
	int boxIndex = 0;
	TextView answerLabel;
	int pageOffset = 0;
	/**
	 * A Handler built with no arguments during field initialization is bound to the looper of the
	 * thread that constructs the activity.
	 */
	Handler uiHandler = new Handler();
	
	/**
	 * Reconfigures every widget for entry boxIndex and resets mistakeCount for the new page. A
	 * type other than 'H' or 'G' only updates the sound button. optionViews, answerLabel,
	 * answerInput, hintImage and soundButton must already be assigned, which is why onCreate calls
	 * this after setupOptionViews.
	 */
	public void refreshPage() throws IOException {
		int i;
		ScrollView sv = (ScrollView) findViewById(R.id.scrollView2);
		TextView tv = (TextView) findViewById(R.id.textView2);
		
		// Integer arithmetic: with screenHeight 960 the text size is 960*33/480 = 66 px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 33 / 480);
		hintImage.setVisibility(View.INVISIBLE);
		AppState.instance.mistakeCount = 0;
		// 'H': answer is typed into the input field
		if (((PageEntry) AppState.instance.entries.get(boxIndex)).type == 'H') {
			ImageView iv = (ImageView) findViewById(R.id.imageView3);
			ScrollView sv1 = (ScrollView) findViewById(R.id.scrollView1);
			// On a 1280x960 screen this gives left and right margins of 128, top 192 and bottom
			// 352.
			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 96 / 480;
			margins.bottom = p000.screenHeight * 176 / 480;
			((ViewGroup.MarginLayoutParams) sv1.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
			
			// Image questions hide the text scroller. loadAnimation must fill frames[0] before
			// scaleBitmap reads it.
			if (((PageEntry) AppState.instance.entries.get(boxIndex)).images.size() != 0) {						
				sv1.setVisibility(View.VISIBLE);
				sv.setVisibility(View.INVISIBLE);
				AppState.instance.loadAnimation(boxIndex);
				scaleBitmap();
				// frames[1] holds the scaled copy that scaleBitmap just produced.
				iv.setImageBitmap(AppState.instance.frames[1]);
				sv1.scrollTo(0, 0);
			} else {
				sv1.setVisibility(View.INVISIBLE);
				sv.setVisibility(View.VISIBLE);
				// Only 'H' text passes through AppState.slashToNewline; the 'G' branch shows the raw
				// text.
				tv.setText(AppState.slashToNewline(((PageEntry) AppState.instance.entries.get(boxIndex)).text));
				iv.setImageBitmap(null);				
				sv.scrollTo(0, 0);			
			}						
			
			// The text scroller gets the same box as the image scroller, so whichever one is
			// visible fills the same region.
			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 96 / 480;
			margins.bottom = p000.screenHeight * 176 / 480;
			((ViewGroup.MarginLayoutParams) sv.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
			// Typed-answer pages use none of the four choice rows.
			for (i = 0; i < 4; i++)
				optionViews[i].setVisibility(View.INVISIBLE);
			
			answerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 32 / 480);
			answerInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 32 / 480);
			
			answerLabel.setText("请输入答案:");
            answerLabel.setTextColor(Color.BLUE);
            answerLabel.setVisibility(View.VISIBLE);
            // The label starts at 304/480 of the height, below the question box, which ends at
            // 480-176 = 304.
            margins.left = p000.screenWidth * 80 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 304 / 480;
			margins.bottom = p000.screenHeight * 136 / 480;
			((ViewGroup.MarginLayoutParams) answerLabel.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
            margins.left = p000.screenWidth * 80 / 640;
			margins.right = p000.screenWidth * 80 / 640;
			margins.top = p000.screenHeight * 344 / 480;
			margins.bottom = p000.screenHeight * 64 / 480;
			((ViewGroup.MarginLayoutParams) answerInput.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
			answerInput.setEms(18);
            answerInput.setVisibility(View.VISIBLE);           
            // A new listener object is attached on every refresh of an 'H' page.
            answerInput.setOnEditorActionListener(new AnswerEditorActionListener(this));
            answerInput.setFocusableInTouchMode(true);
            answerInput.setFocusable(true);
		// 'G': tab-separated choices shown as option views
		} else if (((PageEntry) AppState.instance.entries.get(boxIndex)).type == 'G') {
			ImageView iv = (ImageView) findViewById(R.id.imageView3);
			ScrollView sv1 = (ScrollView) findViewById(R.id.scrollView1);

			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 96 / 480;
			// The bottom margin is 192 here instead of 176, so the question box ends at 288/480
			// and leaves room for the choice rows starting at 280.
			margins.bottom = p000.screenHeight * 192 / 480;
			((ViewGroup.MarginLayoutParams) sv1.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);

			if (((PageEntry) AppState.instance.entries.get(boxIndex)).images.size() != 0) {						
				sv1.setVisibility(View.VISIBLE);
				sv.setVisibility(View.INVISIBLE);
				AppState.instance.loadAnimation(boxIndex);				
						scaleBitmap();
				iv.setImageBitmap(AppState.instance.frames[1]);
				sv1.scrollTo(0, 0);
			} else {
				sv1.setVisibility(View.INVISIBLE);
				sv.setVisibility(View.VISIBLE);
				tv.setText(((PageEntry) AppState.instance.entries.get(boxIndex)).text);
				iv.setImageBitmap(null);				
				sv.scrollTo(0, 0);		
			}

			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 96 / 480;
			margins.bottom = p000.screenHeight * 192 / 480;
			((ViewGroup.MarginLayoutParams) sv.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);					

			answerLabel.setVisibility(View.INVISIBLE);
			answerInput.setVisibility(View.INVISIBLE);			
						
			// The choices come from the entry's answer field; options is refilled before the loop
			// reads options.size().
			parseOptions(((PageEntry) AppState.instance.entries.get(boxIndex)).answer);
			// Only the first four parsed choices are shown; rows without a choice are hidden.
			for (i = 0; i < 4; i++) {
				if (i < options.size()) {
					optionViews[i].setVisibility(View.VISIBLE);

            		margins.left = p000.screenWidth * 80 / 640;
            		margins.right = p000.screenWidth * 64 / 640;
            		// Row i spans (280+32i) to 480-(160-32i), so every row is 40 reference units
            		// tall. For i = 2 that is 344 to 384, which is 688 to 768 px on a 960-high
            		// screen.
            		margins.top = p000.screenHeight * (280 + i * 32) / 480;
            		margins.bottom = p000.screenHeight * (160 - (i * 32)) / 480;

            		optionViews[i].setText(options.get(i).toString());
            		optionViews[i].setEnabled(true);

            		((ViewGroup.MarginLayoutParams) optionViews[i].getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
            		optionViews[i].requestLayout();
            		optionViews[i].setFocusable(true);                          	

				} else {
					optionViews[i].setVisibility(View.INVISIBLE);
				}
			}

        }
		// The sound button depends only on whether the entry has sounds, whatever its type.
		if (((PageEntry) AppState.instance.entries.get(boxIndex)).sounds.size() != 0) {
			soundButton.setVisibility(View.VISIBLE);
		} else {
			soundButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Reused between pages; parseOptions clears it before filling it.
	 */
	ArrayList<CharSequence> options = new ArrayList<CharSequence>();
	
	/**
	 * Splits on every tab, so the result always has at least one element. "A\tB\tC" gives [A, B,
	 * C], "A\t\tB" gives [A, "", B], a trailing tab adds an empty last choice and an empty string
	 * gives one empty choice. A null argument throws NullPointerException at length().
	 */
	public void parseOptions(String optionsText) {
		options.clear();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < optionsText.length(); i++) {
			if (optionsText.charAt(i) == '\t') {
				options.add(sb.toString());
				sb.setLength(0);							
			} else {
				sb.append(optionsText.charAt(i));
			}
		}
		options.add(sb.toString());
	}
	
	/**
	 * Reads frames[0], so loadAnimation must have filled it first.
	 */
	public void scaleBitmap() {
		// Target width is 512/640 of the screen width, and the height keeps the aspect ratio. With
		// screenWidth 1280 and a 500 px source, factor is 1024/500 = 2.048. A zero-width
		// frames[0] would divide by zero.
		float factor = (float) (p000.screenWidth * 512 / 640.0 / AppState.instance.frames[0].getWidth());
		// Replaces frames[1] on every call; the previous scaled bitmap is not reused.
		AppState.instance.frames[1] = Bitmap.createBitmap((int) (AppState.instance.frames[0].getWidth() * factor), (int) (AppState.instance.frames[0].getHeight() * factor), Config.ARGB_8888);
		// The canvas draws straight into the new frames[1] bitmap.
		Canvas c = new Canvas(AppState.instance.frames[1]);
		
		// The source rectangle covers the whole of frames[0] and the destination covers the whole
		// of frames[1], so the entire image is stretched to the new size. The int casts truncate:
		// a 333 px high source times 2.048 is 681.98, which gives 681.
		Rect from = new Rect();
		
		from.left = 0;
		from.right = AppState.instance.frames[0].getWidth();
		from.top = 0;
		from.bottom = AppState.instance.frames[0].getHeight();
		
		Rect to = new Rect();
		to.left = 0;
		to.right = AppState.instance.frames[1].getWidth();
		to.top = 0;
		to.bottom = AppState.instance.frames[1].getHeight();
		
		c.drawBitmap(AppState.instance.frames[0], from, to, null);
	}
	
	/**
	 * Replaces AppState.instance.playQueue with the current question's sounds and starts playback
	 * through playNext.
	 */
	public void resetAnswerInput() throws IOException {
		// The question's sounds are copied into a new list, so changes to playQueue leave the
		// question's list unchanged.
		AppState.instance.playQueue = new ArrayList<>(((PageEntry) AppState.instance.entries.get(boxIndex)).sounds);
		AppState.instance.playNext();
		// Looks up the same view id that onCreate stores in the answerInput field, then empties it
		// and sets its text back to black.
		EditText answerInput = (EditText) findViewById(R.id.editText1);
		answerInput.setText("");
		answerInput.setTextColor(Color.BLACK);
	}
	
	/**
	 * Creates the four choice TextViews and adds them to the root RelativeLayout. They start
	 * disabled, and refreshPage enables the ones a 'G' page shows. hintImage must already be
	 * assigned, because its layout parameters are set at the end. Each call adds another four
	 * views.
	 */
	public void setupOptionViews() {
		for (int i = 0; i < 4; i++) {
			optionViews[i] = new TextView(p008.this);        	
			optionViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 32 / 480);
			optionViews[i].setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));		
			((RelativeLayout) findViewById(R.id.p008)).addView(optionViews[i]);
			        	
			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 240 / 480;
			margins.bottom = p000.screenHeight * 64 / 480;
			optionViews[i].setGravity(Gravity.LEFT);
			((ViewGroup.MarginLayoutParams)  optionViews[i].getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
			
			optionViews[i].setEnabled(false);
			// A color state list lets the text color follow the view's state, for example enabled
			// or disabled.
			optionViews[i].setTextColor(getResources().getColorStateList(R.drawable.text));

			optionViews[i].setOnClickListener(new OptionClickListener(this));
		}
		
    	// The hint image sits at the lower right, starting at 448/640 across and 288/480 down.
    	margins.left = p000.screenWidth * 448 / 640;
		margins.right = p000.screenWidth * 64 / 640;
		margins.top = p000.screenHeight * 288 / 480;
		margins.bottom = p000.screenHeight * 64 / 480;
    	((ViewGroup.MarginLayoutParams) hintImage.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
		hintImage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The length of four matches the fixed loop bounds in refreshPage and setupOptionViews.
	 */
	TextView[] optionViews = new TextView[4];
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.p008);
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        boxIndex = getSharedPreferences("p008", MODE_PRIVATE).getInt("box", 0);
        boxIndex = 0;
		ImageView iv = (ImageView) findViewById(R.id.imageView1);
		
        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 33 / 480);
        tv.setText(AppState.instance.caption);

    	// A right margin of 408 confines the caption to the band from 64 to 232 of the 640
    	// reference width.
    	margins.left = p000.screenWidth * 64 / 640;
		margins.right = p000.screenWidth * 408 / 640;
		margins.top = p000.screenHeight * 24 / 480;
		margins.bottom = p000.screenHeight * 416 / 480;
		((ViewGroup.MarginLayoutParams) tv.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
        
        answerInput = (EditText) findViewById(R.id.editText1);
        answerLabel = (TextView) findViewById(R.id.textView3);
        hintImage = (ImageView) findViewById(R.id.imageView2);        
        soundButton = (Button) findViewById(R.id.imageButton_sound);        
        
    	// Margins of 512 and 64 leave a 64-unit-wide slot, and 256 and 160 leave a 64-unit-high
    	// slot, so the button is square in reference units.
    	margins.left = p000.screenWidth * 512 / 640;
		margins.right = p000.screenWidth * 64 / 640;
		margins.top = p000.screenHeight * 256 / 480;
		margins.bottom = p000.screenHeight * 160 / 480;
		((ViewGroup.MarginLayoutParams) soundButton.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);     
        soundButton.setOnClickListener(new ListRefreshClickListener(this));            

        // The option views and the fields assigned above must exist before refreshPage runs.
        setupOptionViews();
        try {
        	refreshPage();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        pageUpButton = (Button) findViewById(R.id.imageButton_page_up);    	
    	// The page-up button spans 308 to 406 across and 44 to 92 down in reference units.
    	margins.left = p000.screenWidth * 308 / 640;
		margins.right = p000.screenWidth * 234 / 640;
		margins.top = p000.screenHeight * 44 / 480;
		margins.bottom = p000.screenHeight * 388 / 480;
		((ViewGroup.MarginLayoutParams) pageUpButton.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);        
        pageUpButton.setOnClickListener(new PrevClickListener(this));
        
        pageDownButton = (Button) findViewById(R.id.imageButton_page_down);
    	// The page-down button has the same size as page-up, shifted 126 units to the right.
    	margins.left = p000.screenWidth * 434 / 640;
		margins.right = p000.screenWidth * 108 / 640;
		margins.top = p000.screenHeight * 44 / 480;
		margins.bottom = p000.screenHeight * 388 / 480;
		((ViewGroup.MarginLayoutParams) pageDownButton.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);        
        pageDownButton.setOnClickListener(new NextClickListener(this));
        
        exitButton = (Button) findViewById(R.id.imageButton_exit);        
    	margins.left = p000.screenWidth * 576 / 640;
		// The negative margins push the exit button past the right and top edges: on a 1280x960
		// screen they are -4 px and -8 px.
		margins.right = p000.screenWidth * -2 / 640;
		margins.top = p000.screenHeight * -4 / 480;
		margins.bottom = p000.screenHeight * 420 / 480;
		((ViewGroup.MarginLayoutParams) exitButton.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);        
        // Exit reacts to raw touch events through an OnTouchListener, not to clicks.
        exitButton.setOnTouchListener(new ExitTouchListener(this));        
        // running is set before start(), so it is already 1 when the new thread begins.
        running = 1;
        Thread t = new Thread(new StepLoopRunnable(this));
        t.start();
    }
	
	/**
	 * Created during construction, like uiHandler, so it is bound to the constructing thread's
	 * looper.
	 */
	Handler updateHandler = new SequenceHandler(this);

	Runnable delayedTask;
	
	@Override		
	protected void onDestroy() {
		// Clearing running first comes before the cleanup below.
		running = 0;
		ImageView iv = (ImageView) findViewById(R.id.imageView1);
		iv.setBackgroundDrawable(null);
		// Saves boxIndex under the "box" key that onCreate reads, using commit so the write
		// completes before the method continues.
		getSharedPreferences("p008", MODE_PRIVATE).edit().putInt("box", boxIndex).commit();
		AppState.instance.stopAll();		
		p000.ready = true;
		Log.d("mb", "p008退出");
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		AppState.playPending = 0;		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK :
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
