/*
 * Both ways of getting goods, search and pasted link, start a child screen under one request code.
 * onActivityResult passes that child's result back unchanged as this screen's own result. The help
 * button only opens a guide and returns nothing.
 */
package net.tortador.lanatus.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.tortador.lanatus.R;

/**
 * Adds one goods item to a post: search Taobao goods, paste a Taobao link (from the clipboard), or
 * read how to get a link. The chosen SSJGoods is handed back under "select_result" with RESULT_OK.
 */
public class SSJAddGoodsActivity extends SSJBaseActivity {

    /**
     * Shared by the search and the paste screens, so one branch in onActivityResult handles a
     * result from either.
     */
    private static final int REQUEST_GOODS_CODE = 10088;

    private EditText mSearchTextEdit;

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods);
        initActionBar();

        mSearchTextEdit = (EditText) findViewById(R.id.search_text_edit);
        mSearchTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is acted on. Returning false leaves the event unconsumed, so
                // the editor keeps its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = mSearchTextEdit.getText().toString();
                    // Empty text starts nothing.
                    if (text.length() > 0) {
                        Intent intent = new Intent(SSJAddGoodsActivity.this, SSJSearchTaeActivity.class);
                        intent.putExtra(SSJSearchTaeActivity.KEY_SEARCH_TEXT, text);
                        startActivityForResult(intent, REQUEST_GOODS_CODE);
                    }
                }
                return false;
            }
        });

        findViewById(R.id.paste_url_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard may hold nothing, so the text can be null. Null is passed on as
                // PARSE_URL, and the parse screen decides what to do with it.
                CharSequence text = cmb.getText();
                Intent intent = new Intent(SSJAddGoodsActivity.this, SSJTaeUrlParseActivity.class);
                intent.putExtra(SSJTaeUrlParseActivity.PARSE_URL, text == null ? null : text.toString());
                startActivityForResult(intent, REQUEST_GOODS_CODE);
            }
        });

        findViewById(R.id.how_to_get_url_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result, because the guide only explains and hands nothing
                // back.
                startActivity(new Intent(SSJAddGoodsActivity.this, SSJHowToGetUrlActivity.class));
            }
        });
    }

    /**
     * A cancelled or empty result, or any other request code, leaves this screen open so the user
     * can try another way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // The picked goods travels on to the editor under the same "select_result".
        if (requestCode == REQUEST_GOODS_CODE && resultCode == RESULT_OK && result != null) {
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
