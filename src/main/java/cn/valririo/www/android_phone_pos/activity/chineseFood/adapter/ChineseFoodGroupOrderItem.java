/*
 * Bundles a pending order item, an optional list of combined pending items and their order batch,
 * and can carry them across a Parcel. writeToParcel writes the three fields in a fixed order,
 * putting a presence flag and size before the list, and the nested ParcelCreator reads them back
 * in that same order to build a new instance. equals, hashCode and toString all work from the same
 * three fields.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import cn.valririo.www.hostclient.objects.OrderBatch;
import cn.valririo.www.hostclient.objects.PendingOrderItem;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ChineseFoodGroupOrderItem
  implements Parcelable
{
  /**
   * Parcelable needs this public static CREATOR field to read instances back from a Parcel.
   */
  public static final Creator CREATOR = new ChineseFoodGroupOrderItem.ParcelCreator();
  private final List<PendingOrderItem> combPendingOrderItems;
  private final OrderBatch orderBatch;
  private final PendingOrderItem pendingOrderItem;
  
  public ChineseFoodGroupOrderItem(PendingOrderItem pendingOrderItem, List<? extends PendingOrderItem> combPendingOrderItems, OrderBatch orderBatch)
  {
    // Only orderBatch is checked: a null batch throws here, while the item and the list may be
    // null.
    Intrinsics.checkParameterIsNotNull(orderBatch, "orderBatch");
    this.pendingOrderItem = pendingOrderItem;
    // The list is stored as given, without a copy, so changes to the caller's list show through
    // this object.
    this.combPendingOrderItems = (List<PendingOrderItem>)combPendingOrderItems;
    this.orderBatch = orderBatch;
  }
  
  public final List<PendingOrderItem> getCombPendingOrderItems()
  {
    return this.combPendingOrderItems;
  }
  
  public final OrderBatch getOrderBatch()
  {
    return this.orderBatch;
  }
  
  public final PendingOrderItem getPendingOrderItem()
  {
    return this.pendingOrderItem;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  /**
   * The same reference is equal at once; otherwise the other object must be of this class with all
   * three fields equal under Intrinsics.areEqual, which counts two nulls as equal.
   */
  public boolean equals(Object other)
  {
    if (this != other)
    {
      if ((other instanceof ChineseFoodGroupOrderItem))
      {
        ChineseFoodGroupOrderItem otherItem = (ChineseFoodGroupOrderItem)other;
        if ((Intrinsics.areEqual(this.pendingOrderItem, otherItem.pendingOrderItem)) && (Intrinsics.areEqual(this.combPendingOrderItems, otherItem.combPendingOrderItems)) && (Intrinsics.areEqual(this.orderBatch, otherItem.orderBatch))) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  /**
   * Combines the field hashes as (p * 31 + c) * 31 + b, using 0 for a null field. For example, p =
   * 1, c = 2 and b = 3 give (31 + 2) * 31 + 3 = 1026. It uses the same fields as equals, so equal
   * items hash alike.
   */
  public int hashCode()
  {
    Object field = this.pendingOrderItem;
    int itemHash;
    if (field != null) {
      itemHash = field.hashCode();
    } else {
      itemHash = 0;
    }
    itemHash *= 31;
    field = this.combPendingOrderItems;
    int hash;
    if (field != null) {
      hash = field.hashCode();
    } else {
      hash = 0;
    }
    hash = (itemHash + hash) * 31;
    field = this.orderBatch;
    int batchHash = 0;
    if (field != null) {
      batchHash = field.hashCode();
    }
    return hash + batchHash;
  }
  
  public String toString()
  {
    return "ChineseFoodGroupOrderItem(pendingOrderItem=" + this.pendingOrderItem + ", combPendingOrderItems=" + this.combPendingOrderItems + ", orderBatch=" + this.orderBatch + ")";
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    Intrinsics.checkParameterIsNotNull(parcel, "parcel");
    // ParcelCreator reads in exactly this order: item, list flag, size and elements, then batch.
    // Changing one side without the other misreads the parcel.
    parcel.writeSerializable(this.pendingOrderItem);
    Object localObject = (Collection)this.combPendingOrderItems;
    int size;
    if (localObject != null)
    {
      // A present list writes 1 and then its size, while null writes a single 0, so an empty list
      // (1, 0) stays distinct from null.
      parcel.writeInt(1);
      size = ((Collection)localObject).size();
      parcel.writeInt(size);
      localObject = ((Iterable)localObject).iterator();
      while (((Iterator)localObject).hasNext())
      {
        Serializable element = (Serializable)((Iterator)localObject).next();
        parcel.writeSerializable(element);
      }
    }
    else
    {
      parcel.writeInt(0);
    }
    parcel.writeSerializable(this.orderBatch);
  }
  
  public static final class ParcelCreator
    implements Parcelable.Creator
  {
    public final Object createFromParcel(Parcel parcel)
    {
      Intrinsics.checkParameterIsNotNull(parcel, "in");
      PendingOrderItem pendingOrderItem = (PendingOrderItem)parcel.readSerializable();
      ArrayList combPendingOrderItems;
      // A nonzero flag means a count and that many elements follow. The count both sizes the
      // ArrayList and drives the loop, so a count of 0 gives an empty list rather than null.
      if (parcel.readInt() != 0)
      {
        int remaining = parcel.readInt();
        combPendingOrderItems = new ArrayList(remaining);
        while (remaining != 0)
        {
          combPendingOrderItems.add((PendingOrderItem)parcel.readSerializable());
          remaining--;
        }
      }
      else
      {
        combPendingOrderItems = null;
      }
      OrderBatch orderBatch = (OrderBatch)parcel.readSerializable();
      // The constructor checks orderBatch again, so a null batch read back from the parcel throws
      // here.
      return new ChineseFoodGroupOrderItem(pendingOrderItem, combPendingOrderItems, orderBatch);
    }
    
    /**
     * Returns an array of the given size with every slot null, for reading arrays of this type.
     */
    public final Object[] newArray(int size)
    {
      return new ChineseFoodGroupOrderItem[size];
    }
  }
}
