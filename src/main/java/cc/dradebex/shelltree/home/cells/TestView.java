/*
 * Tangram cell view that shows one line of text describing the bound cell and colors that text's
 * background by position. Every constructor inflates the layout once. cellInited sets the cell as
 * click listener, and postBindView rebuilds the text and color on each bind.
 */
package cc.dradebex.shelltree.home.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.dradebex.shelltree.R;

import com.tmall.wireless.tangram.structure.BaseCell;

public class TestView extends FrameLayout implements com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle {
    private TextView titleView;
    private BaseCell cell;

    public TestView(Context context) {
        super(context);
        initView();
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item, this);
        titleView = findViewById(R.id.title);

    }

    @Override
    public void cellInited(BaseCell cell) {
        setOnClickListener(cell);
        this.cell = cell;
    }

    @Override
    public void postBindView(BaseCell cell) {
        int position = cell.pos;

        // The class name stays empty when both parent and serviceManager are null.
        String clazz = "";
        if (cell.parent != null) {
            clazz = cell.parent.getClass().getSimpleName();
        } else if (cell.serviceManager != null) {
            clazz = cell.serviceManager.getClass().getSimpleName();
        }

        String msg = cell.optStringParam("msg");

        String strTitle = cell.id;

        // The text joins the cell id, its position, the parent or service manager class name and
        // the msg param.
        titleView.setText(strTitle + " pos: " + position + " " + clazz + " " + msg);
        // Past position 57 the color grows with position. At 58, i is 8 and the color is
        // 0x66cccf00 + 1024 = 0x66ccd300; each further position adds 128.
        if (position > 57) {
            int i = position - 50;
            int color = i * 128 + 0x66cccf00;
            titleView.setBackgroundColor(color);
        } else {
            // Up to 57, even and odd positions alternate between two fixed colors.
            if (position % 2 == 0) {
                int color = 0xaaaaff55;
                titleView.setBackgroundColor(color);
            } else {
                titleView.setBackgroundColor(0xcceeeeee);
            }
        }
    }

    @Override
    public void postUnBindView(BaseCell cell) {

    }
}
