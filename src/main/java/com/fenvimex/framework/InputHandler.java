/*
 * Passes touch events to native code for at most two pointers, using the pointer indices 0 and 1
 * as ids. It always consumes the event.
 */
package com.fenvimex.framework;

import android.view.MotionEvent;
import android.view.View;

public class InputHandler implements View.OnTouchListener
{
	public boolean onTouch(View view, MotionEvent event)
	{
		int firstFingerId = 0;
		int secondFingerId = 1;
		// getAction keeps the pointer-index bits, so the indexed pointer constants below can match
		// whole values.
		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				TouchDown( event.getX( firstFingerId ), event.getY( firstFingerId ), firstFingerId );
				break;
				
			case MotionEvent.ACTION_MOVE:
				TouchMove( event.getX( firstFingerId ), event.getY( firstFingerId ), firstFingerId );
				// Index 1 is read only when a second pointer exists, so getX and getY stay in
				// range.
				if( event.getPointerCount() > 1 )
				{
					TouchMove( event.getX( secondFingerId ), event.getY( secondFingerId ), secondFingerId );
				}
				break;


			case MotionEvent.ACTION_UP:
				TouchUp( event.getX( firstFingerId ), event.getY( firstFingerId ), firstFingerId );
				break;
				
			case MotionEvent.ACTION_POINTER_2_DOWN:
				TouchDown( event.getX( secondFingerId ), event.getY( secondFingerId ), secondFingerId );
				break;
				
			case MotionEvent.ACTION_POINTER_1_UP:
			// Both pointer-up cases report id 1 going up, with the coordinates at index 1.
			case MotionEvent.ACTION_POINTER_2_UP:
				TouchUp( event.getX( secondFingerId ), event.getY( secondFingerId ), secondFingerId );
				break;
		}
		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}

	public native static void TouchDown(float x, float y, int id);

	public native static void TouchMove(float x, float y, int id);

	public native static void TouchUp(float x, float y, int id);
}
