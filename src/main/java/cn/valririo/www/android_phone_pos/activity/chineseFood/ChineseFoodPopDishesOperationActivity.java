/*
 * Shows a pop-up of dish operations and reports the chosen one back to the activity that started
 * it. onCreate inflates the layout and sets this activity as the click listener on six operation
 * views, the cancel button and the outer container. onClick then turns the clicked view into an
 * operation code from 0 to 5, carried in an "arg_operation" extra with RESULT_OK, or into
 * RESULT_CANCELED for cancel and the container, and finishes. Views are looked up once and kept in
 * a lazily created cache keyed by id.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;

public final class ChineseFoodPopDishesOperationActivity
  extends PopBaseActivity
  implements View.OnClickListener
{
  /**
   * Maps view ids to views found earlier; it stays null until the first lookup creates it.
   */
  private HashMap viewCache;
  
  /**
   * Calls findViewById only on the first request for an id and serves later requests from the map.
   * A null result is stored too, but a stored null reads the same as a missing entry, so such ids
   * are looked up again on each call.
   */
  public View findCachedViewById(int viewId)
  {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View)this.viewCache.get(Integer.valueOf(viewId));
    if (view == null)
    {
      view = findViewById(viewId);
      this.viewCache.put(Integer.valueOf(viewId), view);
    }
    return view;
  }
  
  public void onClick(View view)
  {
    // A null view gives a null id, which matches no branch below, so the click does nothing.
    Integer viewId;
    if (view != null) {
      viewId = Integer.valueOf(view.getId());
    } else {
      viewId = null;
    }
    // The nested tests act as a lookup: call 0, delay call 1, urge 2, serving 3, refund 4, turn 5.
    // For example, a click on dishes_urge_tv fails the first two tests, passes the third and
    // finishes with operation 2.
    if ((viewId == null) || (viewId.intValue() != R.id.dishes_call_tv))
    {
      if ((viewId == null) || (viewId.intValue() != R.id.dishes_delay_call_tv))
      {
        if ((viewId == null) || (viewId.intValue() != R.id.dishes_urge_tv))
        {
          if ((viewId == null) || (viewId.intValue() != R.id.dishes_serving_tv))
          {
            if ((viewId == null) || (viewId.intValue() != R.id.dishes_refund_tv))
            {
              if ((viewId == null) || (viewId.intValue() != R.id.dishes_turn_tv))
              {
                // Any id that is not cancel or the container leaves the pop-up open with no result
                // set.
                if (((viewId != null) && (viewId.intValue() == R.id.cancel_btn)) || ((viewId != null) && (viewId.intValue() == R.id.parent_ll)))
                {
                  // RESULT_CANCELED carries no intent, so the caller receives no operation code.
                  setResult(RESULT_CANCELED);
                  finish();
                }
              }
              else
              {
                Intent intent = new Intent();
                intent.putExtra("arg_operation", 5);
                // The caller reads "arg_operation" only for RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
              }
            }
            else
            {
              Intent intent = new Intent();
              intent.putExtra("arg_operation", 4);
              setResult(RESULT_OK, intent);
              finish();
            }
          }
          else
          {
            Intent intent = new Intent();
            intent.putExtra("arg_operation", 3);
            setResult(RESULT_OK, intent);
            finish();
          }
        }
        else
        {
          Intent intent = new Intent();
          intent.putExtra("arg_operation", 2);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
      else
      {
        Intent intent = new Intent();
        intent.putExtra("arg_operation", 1);
        setResult(RESULT_OK, intent);
        finish();
      }
    }
    else
    {
      Intent intent = new Intent();
      intent.putExtra("arg_operation", 0);
      setResult(RESULT_OK, intent);
      finish();
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    // setContentView must run before the lookups below, because the cache fills itself through
    // findViewById on the inflated layout.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chinese_food_pop_dishes_operation);
    ((LinearLayout)findCachedViewById(R.id.parent_ll)).setOnClickListener(this);
    ((TextView)findCachedViewById(R.id.dishes_call_tv)).setOnClickListener(this);
    ((TextView)findCachedViewById(R.id.dishes_delay_call_tv)).setOnClickListener(this);
    ((TextView)findCachedViewById(R.id.dishes_urge_tv)).setOnClickListener(this);
    ((TextView)findCachedViewById(R.id.dishes_serving_tv)).setOnClickListener(this);
    ((TextView)findCachedViewById(R.id.dishes_refund_tv)).setOnClickListener(this);
    ((TextView)findCachedViewById(R.id.dishes_turn_tv)).setOnClickListener(this);
    ((TextView)findCachedViewById(R.id.cancel_btn)).setOnClickListener(this);
  }
}
