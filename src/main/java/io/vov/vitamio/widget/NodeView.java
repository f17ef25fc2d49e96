/*
 * Builds a narrow clickable marker image for one NodeData and reports clicks on it through
 * ClickCallBack. Its layout params are NodeLayout.LayoutParams that carry the node's time scaled
 * by 1000.
 */
package io.vov.vitamio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import io.vov.vitamio.R;
import io.vov.vitamio.bean.NodeData;
import io.vov.vitamio.utils.ScreenResolution;

/**
 * 显示节点数据的类
 *
 * @ClassName: NodeView
 */
public class NodeView

{

	private ImageView imageView;
	private NodeData nodeData;
	private Context context;

	@SuppressLint("NewApi")
	public NodeView(Context context, final NodeData nodeData, final ClickCallBack callBack)
	{

		this.context = context;
		this.nodeData = nodeData;

		imageView = new ImageView(context);
		// The width is 15dp; for a node time of 12, the third argument becomes 12000.
		NodeLayout.LayoutParams params = new NodeLayout.LayoutParams(ScreenResolution.dip2px(context, 15), NodeLayout.LayoutParams.MATCH_PARENT, Integer.valueOf(
				nodeData.getTime()) * 1000, 0);

		imageView.setLayoutParams(params);
		// With 5dp of padding on each side of the 15dp width, 5dp is left for the drawable.
		imageView.setPadding(ScreenResolution.dip2px(context, 5 ), 0,ScreenResolution.dip2px(context, 5 ), 0);
		imageView.setImageResource(R.drawable.scrubber_control_pressed_holo);

		imageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {

				// callBack is dereferenced only here, so a null callback passes construction and
				// fails on the first click.
				callBack.clickNode(nodeData);

			}
		});

	}

	public ImageView getImageView() {

		return imageView;
	}

	public interface ClickCallBack
	{

		public void clickNode(NodeData data);
	}

}
