/*
 * Shows a pop-up list of demo accounts that the caller passes in under the "accounts" extra, with
 * each row showing only the account name. Tapping a row returns that account and its password to
 * the caller as RESULT_OK extras. The close icon finishes the screen without setting a result. The
 * adapter reuses row views through a view holder kept in each row's tag.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.cart.SettingsStore;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.DemoAccount;

import java.util.ArrayList;
import java.util.List;

public class DemoAccountSelectorActivity extends PopBaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_demo_account_selector);

    findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // The extra must be an ArrayList of DemoAccount. The same list instance feeds both the adapter
    // and the click listener, so a tapped position indexes the account shown in that row.
    final ArrayList<DemoAccount> accounts = (ArrayList<DemoAccount>) getIntent().getSerializableExtra("accounts");
    ListView accountListView = (ListView) findViewById(R.id.account_ls);
    accountListView.setAdapter(new AccountAdapter(accounts));
    accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The caller gets both account and password as RESULT_OK extras, and the account is also
        // saved as the demo account (HandoverActivity offers to leave it) before the screen closes.
        intent.putExtra("account", accounts.get(position).getAccount());
        intent.putExtra("password", accounts.get(position).getPassword());
        SettingsStore.saveDemoAccount(accounts.get(position).getAccount());
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  class AccountAdapter extends BaseAdapter {
    private List<DemoAccount> accounts;

    public AccountAdapter(List<DemoAccount> accounts) {
      this.accounts = accounts;
    }

    @Override
    public int getCount() {
      return accounts.size();
    }

    @Override
    public Object getItem(int i) {
      return accounts.get(i);
    }

    @Override
    public long getItemId(int i) {
      // The row id is just the position, matching how the click listener looks accounts up.
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      AccountViewHolder holder;
      // A holder is created only for freshly inflated rows. Recycled rows already carry theirs in
      // the tag, so findViewById runs once per row view rather than once per bind.
      if (view == null) {
        view = LayoutInflater.from(activeInstance).inflate(R.layout.item_demo_account_selector, viewGroup, false);
        holder = new AccountViewHolder(view);
        view.setTag(holder);
      } else {
        holder = (AccountViewHolder) view.getTag();
      }

      // Binding happens on every call, because a recycled view still shows whichever account it
      // displayed before.
      holder.bind(accounts.get(i));
      return view;
    }
  }

  class AccountViewHolder {
    private final TextView accountText;

    AccountViewHolder(View itemView) {
      this.accountText = (TextView) itemView.findViewById(R.id.account_tv);
    }

    void bind(DemoAccount demoAccount) {
      this.accountText.setText(demoAccount.getAccount());
    }
  }

}
