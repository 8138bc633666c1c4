/*
 * Runs in-app purchases by letting the player choose between Android Market billing through
 * BillingController and PayPalManager, and reports the outcome to native code through
 * AndroidMarketPurchaseResponseCallback and TapjoyResponseCallback. Init must run first: it stores
 * the activity in the shared static mContext, configures billing, registers an observer that
 * forwards its callbacks to the static handlers below, and asks whether billing is supported. A
 * supported answer leads to restoreTransactions, which restores at most once per observer.
 * processPurchasedItems reports each purchased transaction to native code, marks it CLAIMED, and
 * then passes on any pending Tapjoy points held in shared preferences. destroy unregisters the
 * observer.
 */
package com.fenvimex.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fenvimex.davinciquest.GameActivity;
import com.fenvimex.davinciquest.config.Consts;
import com.fenvimex.davinciquest.R;
import com.fenvimex.framework.payment.paypal.PayPalManager;
import com.tapjoy.TapjoyConnect;

import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class StoreManager
{
	/**
	 * Shared by every method as the dialog parent, billing context and preferences owner, so Init
	 * must set it before any other call.
	 */
	public static GameActivity mContext = null;
    private static AbstractBillingObserver mBillingObserver;
    /**
     * Dialog id handed to the activity's showDialog when the billing check reports no support.
     */
    public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;  
		
    /**
     * Holds the item of the latest purchaseStoreItem call; nothing in this class reads it back.
     */
    public static String purchaseItemId = null;

    
	/**
	 * Dialogs must be built on the UI thread, so the chooser is posted to the main looper and this
	 * method returns before the player picks anything.
	 */
	public static void purchaseStoreItem( final String pItemId)
    {
		StoreManager.purchaseItemId = pItemId;
		
		try 
		{
			Handler uiThreadHandler = new Handler(Looper.getMainLooper());
			uiThreadHandler.post(new Runnable() 
			{	
					@Override public void run() 
					{	
						// The order of these strings fixes the click indexes: 0 is Market, 1 is
						// PayPal, 2 is Cancel.
						final String[] str_items = new String[] {mContext.getString(R.string.store_market),  mContext.getString(R.string.store_paypal), mContext.getString(R.string.str_cancel)   };
	            		
	                    AlertDialog market_or_paypal = new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.app_name)).setItems(str_items, new DialogInterface.OnClickListener() 
	                    {
	                        public void onClick(DialogInterface dialog, int btnIdx) 
	                        {
	                        	if( btnIdx==0 )
	                        	{
	                        		StoreManager.purchaseViaAndroidMarket(pItemId);
	                        	}
	                        	else if(  btnIdx==1 )
	                        	{
	                        		StoreManager.purchaseViaPayPal(pItemId);
	                        	}
	                        	else
	                        	{
	                        		// Cancel, or any index other than 0 or 1, still sends native
	                        		// code a failed result for the item.
	                        		StoreManager.AndroidMarketPurchaseResponseCallback(false, pItemId);
	                        	}
	                        }
	                    }).show();
					}
			});
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
    }
	
	public static void purchaseViaAndroidMarket (String pItemId)
    {
		try 
		{
			BillingController.requestPurchase(mContext, pItemId, true); 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();				
		}
    }
	
	public static void purchaseViaPayPal(String pItemId)
    {		
		try
		{
			PayPalManager.TryPaypal(pItemId);
		}
		catch(Exception e)
		{
			// Any exception while starting PayPal is reported to native code as a failed purchase
			// of this item.
			StoreManager.AndroidMarketPurchaseResponseCallback(false, pItemId);
		}
    }
	
	/**
	 * Sends native code one success callback per transaction that BillingController returns. It
	 * then hands over pending Tapjoy points. Exceptions during the transaction pass are swallowed,
	 * so the Tapjoy step runs either way.
	 */
	public static void processPurchasedItems()
    {
		try
		{		
			List<Transaction> transactions = BillingController.getAllPurchasedTransactions(StoreManager.mContext);
			
			for (int i = 0; i < transactions.size(); i++)
			{
				Transaction t = transactions.get(i);

				// The success is reported before the state is changed. Writing CLAIMED back
				// through updateTransaction then records that the purchase has been delivered.
				StoreManager.AndroidMarketPurchaseResponseCallback(true, t.productId);
		        t.purchaseState = Transaction.PurchaseState.CLAIMED;
		        BillingController.updateTransaction(StoreManager.mContext,t);
			}
		}
		catch(Exception e)
		{
		}
		
		// GetTapjoyPoints also clears the stored count, so each point balance reaches
		// TapjoyResponseCallback once.
		int nTapjoyPoints = StoreManager.GetTapjoyPoints();
		if( nTapjoyPoints > 0 )
		{
			TapjoyResponseCallback( nTapjoyPoints );
		}
    }
	
	public static void callTapjoy()
    {		
		try
		{
			TapjoyConnect.getTapjoyConnectInstance(mContext).showOffers(mContext);
		}
		catch(Exception e)
		{
		}
    }

	public static void destroy() 
	{
		// Undoes the registerObserver call made in Init. After this, restoreTransactions would
		// dereference a null observer.
		BillingController.unregisterObserver(mBillingObserver);
		mBillingObserver = null;		
	}
    
	public static void Init( GameActivity context )
    {
		mContext = context;
		
		BillingController.setDebug(true);
	    BillingController.setConfiguration(new BillingController.IConfiguration()
	    {
	        @Override
	        public byte[] getObfuscationSalt() 
	        {
	            return new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	        }
	        @Override
	        public String getPublicKey() 
	        {
	            return "YOUR_BASE64_PUBLIC_KEY";
	        }
	    });
	    
	    // Each callback only forwards to the static handler of the same name, keeping the billing
	    // logic in static methods.
	    mBillingObserver = new AbstractBillingObserver(mContext) 
	    {
	        public void onBillingChecked(boolean supported) 
	        {
	        	StoreManager.onBillingChecked(supported);
	        }
	        public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) 
	        {
	        	StoreManager.onPurchaseStateChanged(itemId, state);
	        }
	        public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) 
	        {
	        	StoreManager.onRequestPurchaseResponse(itemId, response);
	        }
	    };
	    
	    BillingController.registerObserver(mBillingObserver);
	    // The answer arrives asynchronously through the observer as onBillingChecked.
	    BillingController.checkBillingSupported(mContext);
	    
    }
	
	/**
	 * Builds a non-cancelable warning dialog from string resource ids. Its OK button has no
	 * listener, so pressing it only dismisses the dialog.
	 */
	public static Dialog createDialog(int titleId, int messageId) 
	{
	        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        builder.setTitle(titleId)
	                .setIcon(android.R.drawable.stat_sys_warning)
	                .setMessage(messageId)
	                .setCancelable(false)
	        	.setPositiveButton(android.R.string.ok, null);
	        return  builder.create();
	    }

	
	//
    // AndroidBillingObserver
    //

    public static void onBillingChecked(boolean supported) 
    {
        // On supported billing, earlier purchases are restored. Otherwise the activity shows its
        // dialog for DIALOG_BILLING_NOT_SUPPORTED_ID.
        if (supported) 
        {
        	restoreTransactions();
        }
        else
        {
           mContext.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }

    public static void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) 
    {
    	Trace.TraceNormal("StoreManager:onPurchaseStateChanged() itemId: " + itemId + "");
    }

    public static void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) 
    {
			// Only RESULT_OK is logged; every other response code is dropped here. Delivery to
			// native code happens through processPurchasedItems.
			if (response == BillingRequest.ResponseCode.RESULT_OK)
			{ 
				Trace.TraceNormal("StoreManager:onRequestPurchaseResponse() Purchase Success : " + itemId );
			}		
	}

	public static int GetTapjoyPoints()
	{
		int nPoints = 0;
		
		SharedPreferences pref = mContext.getSharedPreferences( Consts.BILLING_SHARED_PREFERENCES, Context.MODE_PRIVATE );		     		     
	       
        try 
        {		        	
        	// A missing key yields 0, and negative values are ignored by the check below, so the
        	// result is never negative.
        	int nTapjoy = pref.getInt(Consts.BILLING_PENDING_TAPJOY, 0);        	
        	
        	if( nTapjoy >0 )
        	{
        		nPoints += nTapjoy;
        	}
        	
        	SharedPreferences.Editor edit = pref.edit();
         
        	// clear removes every key in this preferences file, not only the Tapjoy count. For
        	// example, a stored 15 returns 15 now and 0 on the next call.
        	edit.clear();
			edit.commit();
		} 
        catch (Exception e) 
        {	
		} 
		
		return nPoints;
	}

	/**
	 * Implemented in native code. Success is sent from processPurchasedItems, failure from Cancel
	 * or a PayPal error.
	 */
	public native static void AndroidMarketPurchaseResponseCallback( boolean bPurchaseSuccess, String itemId );
	public native static void TapjoyResponseCallback( int nTapjoyPoints );
	
    private static void restoreTransactions() 
    {
        // Restoring only while the observer reports no earlier restore avoids a repeat request on
        // later billing checks.
        if (!mBillingObserver.isTransactionsRestored()) 
        {
            BillingController.restoreTransactions(mContext);
        }
    }
}
