package zone.ts.KTVS;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AspectRatioVideoView extends VideoView
{
	private int videoWidth = 0;
	private int videoHeight = 0;
	
	public AspectRatioVideoView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void setVideoSize(int width, int height)
	{
		videoWidth = width;
		videoHeight = height;
		getHolder().setFixedSize(width, height);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = VideoView.getDefaultSize(videoWidth,  widthMeasureSpec);
		int height = VideoView.getDefaultSize(videoHeight,  heightMeasureSpec);

		// keep the video's aspect ratio inside the available space
		if (videoWidth > 0 && videoHeight > 0)
		{
			if (videoWidth * height > width * videoHeight)
			{
				height = width * videoHeight / videoWidth;
			}
			else if (videoWidth * height < width * videoHeight)
			{
				width = height * videoWidth / videoHeight;
			}
		}
		
		setMeasuredDimension(width, height);
	}

}
