package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

import net.tortador.lanatus.view.SSJShareView;

/**
 * 弹出的Alert操作菜单
 */
public class ItemActionMenu
{
	// 分享、举报菜单项
	public static final String[] SHARE_REPORT_TITLES = new String[]{"分享", "举报"};

	// 分享、删除菜单项
	public static final String[] SHARE_DELETE_TITLES = new String[]{"分享", "删除"};

	/** 弹出式窗口的上下文 */
	public Context context = null;

	/** 此弹窗的数据提供源 */
	public MenuDataSource dataSource = null;

	/**
	 * 创建一个操作菜单
	 * @param context 构造Dialog的上下文
	 * @param dataSource 菜单的数据提供者
	 */
	public ItemActionMenu(Context context, MenuDataSource dataSource)
	{
		this.context = context;
		this.dataSource = dataSource;
	}

	/**
	 * 弹出菜单所依赖的数据提供者
	 */
	public interface MenuDataSource
	{
		/**
		 * 菜单中所有动作的标题
		 * @param menu 所属菜单
		 * @return 菜单项标题
		 */
		String[] titles(ItemActionMenu menu);

		/**
		 * “分享”选项选中后分享面板
		 * @param menu 所属菜单
		 * @return 分享面板
		 */
		SSJShareView shareView(ItemActionMenu menu);

		/**
		 * “举报”选项选中后的回调
		 * @param menu 所属菜单
		 * @return Post请求参数
		 */
		HashMap<String, Object> reportParams(ItemActionMenu menu);

		/**
		 * “删除”选项选中后的回调
		 * @param menu 所属菜单
		 */
		void onDeleteClicked(ItemActionMenu menu);

		/**
		 * 动态菜单选项的动作
		 * @param menu 所属菜单
		 * @param title 选中的菜单标题
		 */
		void onOtherClicked(ItemActionMenu menu, String title);
	}

	final void showToast(String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 举报
	final void submitReport()
	{
		HashMap<String, Object> kvs = dataSource.reportParams(this);
		// A null parameter map cancels the report and sends no request.
		if (kvs != null) {
			PostApi.report(kvs, new ReportCallback(this));
		}
	}

	public void showMenu()
	{
		// Without a data source the menu cannot be built, so only a toast is shown.
		if (dataSource == null) {
			showToast("尚未设置动作数据源");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The same array goes to the dialog and to the listener, so the clicked index maps to the
		// title that was shown.
		String[] titles = dataSource.titles(this);
		builder.setItems(titles, new MenuItemClickListener(this, titles));
		builder.create().show();
	}
}
