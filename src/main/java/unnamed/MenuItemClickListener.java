/*
 * Routes a tap in the action menu dialog. It closes the dialog and finds the tapped title. Share,
 * report and delete go to their handlers, and any other title goes to onOtherClicked.
 */
package unnamed;

import android.content.DialogInterface;

class MenuItemClickListener implements DialogInterface.OnClickListener
{

    final String[] titles;
    final ItemActionMenu menu;

    MenuItemClickListener(ItemActionMenu menu, String[] titles)
    {
        this.menu = menu;
        this.titles = titles;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        // This is the same array ItemActionMenu passes to setItems, so which indexes it directly.
        String title = titles[which];
        if ("分享".equals(title)) {
            menu.dataSource.shareView(menu).show();
            return;
        }

        if ("举报".equals(title)) {
            menu.submitReport();
            return;
        }

        if ("删除".equals(title)) {
            menu.dataSource.onDeleteClicked(menu);
            return;
        }

        menu.dataSource.onOtherClicked(menu, title);
    }
}
