/*
 * Shows a shelf folder as an overlay with an editable title. openFolder binds a ShelfItemInfo,
 * fills the title and edit field, runs the open animation and then notifies the listener. Tapping
 * the title swaps it for an edit field. The back key, taps on the folder or its cell grid, and
 * taps outside all end editing through saveEditedName, which renames through ShelfManager only for
 * a changed, non-blank name. Tapping outside while not editing closes the folder, and closeFolder
 * saves any pending edit before hiding. mInfo must be set by openFolder before any name save runs,
 * since saving reads it.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.pelrotra.sfreader.shelf.RoundInterpolator;
import com.pelrotra.sfreader.shelf.ShelfManager;

public class Folder extends FrameLayout
{
    private static final String TAG = Folder.class.getSimpleName();
    
    /**
     * Length in milliseconds of every open and close animation.
     */
    private static final int FOLDER_ANIMATION_DURATION = 500;
    
    private CellLayout mFolderCellLayout;
    private TextView mName;
    private EditText mEditName;
    private InputMethodManager imm;
    private CustomScrollView mFolderScrollView;
    
    private OnOpenCloseListener mOnOpenCloseListener;
    
    private ShelfManager.ShelfItemInfo mInfo;
    /**
     * True only while the edit field replaces the title; saveEditedName does nothing when it is
     * false, so repeated save calls are harmless.
     */
    private boolean mEditingName;
    private boolean mFolderOpen;
    
    public Folder(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public Folder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Folder(Context context)
    {
        super(context);
    }
    
    /**
     * Both callbacks fire right after the matching animation is started, not when it ends.
     */
    public static interface OnOpenCloseListener
    {
        void onOpen();
        void onClose();
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener)
    {
        mOnOpenCloseListener = listener;
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // The soft-input manager is only fetched here, so the editing and open/close paths depend
        // on inflation having finished.
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        mFolderCellLayout = (CellLayout) findViewById(R.id.contents);
        mFolderScrollView = (CustomScrollView) findViewById(R.id.scroll);
        mName = (TextView) findViewById(R.id.name);
        mName.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Set first so the back key and the tap handlers save the name instead of closing
                // the folder.
                mEditingName = true;
                mName.setVisibility(View.GONE);
                mEditName.setVisibility(View.VISIBLE);
                mEditName.requestFocus();
                mEditName.selectAll();
                imm.showSoftInput(mEditName, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        mEditName = (EditText) findViewById(R.id.edit_name);
        mEditName.clearFocus();
        mEditName.setOnKeyListener(new OnKeyListener()
        {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the back-key press is consumed while editing; the key-up and every other
                // key return false and pass on.
                if(mEditingName && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    saveEditedName();
                    return true;
                }
                else
                {
                    return false;
                }
            }

        });
        // A tap on the folder background only commits an edit; when not editing, saveEditedName
        // returns at once.
        setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                saveEditedName();
            }
        });
        
        View outOfFolder = findViewById(R.id.out_of_folder);
        outOfFolder.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // A tap outside first ends editing; only a second tap closes the folder.
                if(mEditingName)
                {
                    saveEditedName();
                }
                else
                {
                    closeFolder();
                }
            }
        });
        // Taps on empty grid space also commit the name edit.
        mFolderCellLayout.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                saveEditedName();
            }
        });
    }
    
    /**
     * Commits or discards the title edit, then swaps the edit field back to the title and hides
     * the keyboard.
     */
    private void saveEditedName()
    {
        if(mEditingName)
        {
            mEditingName = false;
            mEditName.setVisibility(View.GONE);
            Editable editable = mEditName.getText();
            boolean success = false;
            if(editable != null)
            {
                String newName = editable.toString();
                // Emptiness is checked before and after trimming. For example, "   " passes this
                // check, trims to "" and fails the next one, while "Books " trims to "Books" and
                // is skipped if that is already the folder's name.
                if(!TextUtils.isEmpty(newName))
                {
                    newName = newName.trim();
                    if(!TextUtils.isEmpty(newName) && !newName.equals(mInfo.contentInfo.contentName))
                    {
                        // The title text is updated only after the rename call, and only on this
                        // path.
                        ShelfManager.getInstance().renameFolder(mInfo, newName);
                        mName.setText(newName);
                        success = true;
                    }
                }
            }
            if(!success)
            {
                // Restore the previous name when the input is empty or unchanged
                mEditName.setText(mInfo.contentInfo.contentName);
            }
            mEditName.setVisibility(View.GONE);
            mName.setVisibility(View.VISIBLE);
            // The edit field's window token is used because that field held the keyboard focus.
            imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
        }
    }

    public void setDragController(DragController Dragger)
    {
        mFolderCellLayout.setDragController(Dragger);
    }

    /**
     * The handler is only passed on to the cell grid; this view keeps no reference to it.
     */
    public void setActionHanlder(ActionHandler handler)
    {
        mFolderCellLayout.setActionHandler(handler);
    }

    public void openFolder(ShelfManager.ShelfItemInfo info)
    {
        mInfo = info;
        // Each opening starts scrolled to the top, whatever folder was shown before.
        mFolderScrollView.scrollTo(0, 0);
        setVisibility(View.VISIBLE);
        mEditName.setVisibility(View.GONE);
        mName.setText(info.contentInfo.contentName);
        mEditName.setText(info.contentInfo.contentName);
        mEditingName = false;
        // Clears any keyboard left from an earlier edit, since mEditingName was just reset without
        // calling saveEditedName.
        imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
        mFolderOpen = true;
        startOpenFolderAnimation();
        if(mOnOpenCloseListener != null)
        {
            mOnOpenCloseListener.onOpen();
        }
    }

    public void closeFolder()
    {
        // Must run before the state is cleared, because saveEditedName reads mEditingName and
        // mInfo.
        saveEditedName();
        mFolderOpen = false;
        mEditName.setVisibility(View.GONE);
        // The view is marked gone before the close animation starts, and that animation plays
        // afterwards.
        setVisibility(View.GONE);
        startCloseFolderAnimation();
        if(mOnOpenCloseListener != null)
        {
            mOnOpenCloseListener.onClose();
        }
    }
    
    public boolean isFolderOpen()
    {
        return mFolderOpen;
    }
    
    private void startOpenFolderAnimation()
    {
        View mask = findViewById(R.id.mask);
        View folder = findViewById(R.id.content_container);
        View outOfFolder = findViewById(R.id.out_of_folder);
        RoundInterpolator interpolator = new RoundInterpolator();
        
        // The mask and the outside area fade from transparent to opaque while sharing one
        // interpolator.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(FOLDER_ANIMATION_DURATION);
        animation.setInterpolator(interpolator);
        mask.startAnimation(animation);
        
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(FOLDER_ANIMATION_DURATION);
        animation.setInterpolator(interpolator);
        outOfFolder.startAnimation(animation);
        
        // The container starts one full height below its place and slides up to zero offset. If it
        // has no height yet, there is no slide.
        TranslateAnimation folderAnimation = new TranslateAnimation(0.0f, 0.0f, folder.getHeight(), 0.0f);
        folderAnimation.setInterpolator(interpolator);
        folderAnimation.setDuration(FOLDER_ANIMATION_DURATION);
        folder.startAnimation(folderAnimation);
    }
    
    private void startCloseFolderAnimation()
    {
        View mask = findViewById(R.id.mask);
        View folder = findViewById(R.id.content_container);
        View outOfFolder = findViewById(R.id.out_of_folder);
        RoundInterpolator interpolator = new RoundInterpolator();
        
        // Keeps the whole folder drawn while its children animate out
        AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setInterpolator(interpolator);
        animation.setDuration(FOLDER_ANIMATION_DURATION);
        startAnimation(animation);
        
        // The mask fades out but gets its own interpolator instance rather than the shared one.
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(FOLDER_ANIMATION_DURATION);
        animation.setInterpolator(new RoundInterpolator());
        mask.startAnimation(animation);
        
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(FOLDER_ANIMATION_DURATION);
        animation.setInterpolator(interpolator);
        outOfFolder.startAnimation(animation);
        
        // This is the reverse of the open slide: the container moves down by its own height.
        TranslateAnimation folderAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, folder.getHeight());
        folderAnimation.setInterpolator(interpolator);
        folderAnimation.setDuration(FOLDER_ANIMATION_DURATION);
        
        folder.startAnimation(folderAnimation);
    }

    /**
     * Reports the view as not opaque, so views behind it are drawn while its children fade.
     */
    @Override
    public boolean isOpaque()
    {
        return false;
    }

    
}
