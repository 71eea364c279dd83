/*
 * Holds one order being built, in a process-wide singleton: customer and vehicle fields, a list of
 * service items that each carry their own products, and a single goods item whose products are
 * sold without a service. Screens add, edit, delete and price entries through index-based methods.
 * packBillData then merges the service items with the goods item (only if it has products) into a
 * BillBean and serializes it with fastjson. Prices come from the string price and num fields
 * through Double.parseDouble, so a non-numeric value throws NumberFormatException.
 */
package com.cyrelor.store.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cyrelor.store.app.UserConfig;
import com.cyrelor.store.bean.BillBean;
import com.cyrelor.store.bean.BillItemBean;

import java.util.ArrayList;
import java.util.List;

public class BillManager {

    private static BillManager billManager;

    public String carno = "";
    public String username = "";
    public String usermobile = "";
    public String totalmile = "";
    public String problem = "";
    public String remark = "";
    public String motorGuid = "";
    public String customerid = "";
    public String orderstype = "";
    /**
     * Starts at "0"; like discount, preferentialprice, orderstype and customerid it is not reset
     * by clearBillItem.
     */
    public String discounttype = "0";
    public String discount = "";
    public String preferentialprice = "";

    /**
     * Service items; index arguments across this class refer to positions in this list.
     */
    private List<BillItemBean> serverbillitem = new ArrayList<>();
    /**
     * Goods sold outside any service; its products, not the item itself, count toward bill size
     * and totals.
     */
    BillItemBean goodsbillitem = new BillItemBean();
    /**
     * Scratch list kept apart from the bill; only its own three methods and clearBillItem touch
     * it.
     */
    List<BillItemBean.Product> tempproducts = new ArrayList<>();

    /**
     * Output buffer rebuilt on every getBillItem call, so a list returned earlier changes when
     * getBillItem runs again.
     */
    private List<BillItemBean> billitem = new ArrayList<>();

    private BillManager() {
    }

    public List<BillItemBean.Product> getTempProducts() {
        return tempproducts;
    }

    public void addTempProducts(BillItemBean.Product tempproduct) {
        tempproducts.add(tempproduct);
    }

    public void clearTempProducts() {
        tempproducts.clear();
    }

    /**
     * Created on first call; every later call returns the same instance, so all callers share one
     * bill.
     */
    public static BillManager getInstance() {
        if (billManager == null) {
            billManager = new BillManager();
        }
        return billManager;
    }

    /**
     * 添加工单
     *
     * @param bean
     */
    public void addServerBill(BillItemBean bean) {
        if (serverbillitem == null) {
            serverbillitem = new ArrayList<>();
        }
        serverbillitem.add(bean);
    }

    public void addServerGoodsBill(int i, BillItemBean.Product bean) {
        if (serverbillitem == null) {
            serverbillitem = new ArrayList<>();
        }
        // Index i must name an existing service item or get throws IndexOutOfBoundsException.
        serverbillitem.get(i).products.add(bean);
    }

    public void addGoodsBill(BillItemBean.Product bean) {
        // The goods item gets its fixed name and zero price and count the first time a product is
        // added while its name is empty; clearBillItem never blanks itemname, so this runs once
        // per instance.
        if (TextUtils.isEmpty(goodsbillitem.itemname)) {
            goodsbillitem.itemname = "卖商品服务";
            goodsbillitem.num = "0";
            goodsbillitem.price = "0";
        }
        goodsbillitem.products.add(bean);
    }

    public List<BillItemBean> getServerbillitem() {
        return serverbillitem;
    }

    public BillItemBean getGoodsbill() {
        return goodsbillitem;
    }

    public List<BillItemBean.Product> getGoodsbillitem() {
        return goodsbillitem.products;
    }

    public List<BillItemBean> getBillItem() {
        billitem.clear();
        // The goods item goes after the services and only when it has products, so an empty goods
        // item never reaches the details.
        if (serverbillitem.size() > 0) {
            billitem.addAll(serverbillitem);
        }
        if (goodsbillitem.products.size() > 0) {
            billitem.add(goodsbillitem);
        }
        return billitem;
    }

    public void clearBillItem() {
        // Also blanks the stored user id in UserConfig.
        UserConfig.setUserId("");
        carno = "";
        username = "";
        usermobile = "";
        totalmile = "";
        problem = "";
        remark = "";
        motorGuid = "";
        serverbillitem.clear();
        goodsbillitem.products.clear();
        goodsbillitem.servicername = "";
        goodsbillitem.servicerid = "";
        clearTempProducts();
    }

    /**
     * Service items plus goods products; products nested inside services are not counted.
     */
    public int getBillNum() {
        return getServerBillNum() + getGoodsBillNum();
    }

    public int getServerBillNum() {
        return serverbillitem.size();
    }

    public int getGoodsBillNum() {
        return goodsbillitem.products.size();
    }

    /**
     * Sums price × num of each service item alone, ignoring its products, and truncates once at
     * the end: 12.5×2 and 3.3×1 give 28.3, returned as 28.
     */
    public int getTimePrice() {
        int jishou = 0;
        int size = getServerBillNum();
        if (size > 0) {
            double js = 0;
            List<BillItemBean> bill = getServerbillitem();
            for (int i = 0; i < bill.size(); i++) {
                double price = Double.parseDouble(bill.get(i).price);
                double num = Double.parseDouble(bill.get(i).num);
                js = js + price * num;
            }
            jishou = (int) js;
        }
        return jishou;
    }

    /**
     * Sums price × num over every product, both inside services and in the goods item, leaving out
     * the services' own prices, and truncates the total once.
     */
    public int getAllGoodsPrice() {
        double js = 0;
        int size = getServerBillNum();
        if (size > 0) {
            List<BillItemBean> bill = getServerbillitem();
            for (int i = 0; i < bill.size(); i++) {
                List<BillItemBean.Product> listproduct = bill.get(i).products;
                if (listproduct.size() > 0) {
                    for (int j = 0; j < listproduct.size(); j++) {
                        double price = Double.parseDouble(listproduct.get(j).price);
                        double num = Double.parseDouble(listproduct.get(j).num);
                        js = js + price * num;
                    }
                }
            }
        }
        int goodssize = getGoodsBillNum();
        if (goodssize > 0) {
            List<BillItemBean.Product> goodsproducts = getGoodsbillitem();
            for (int i = 0; i < goodsproducts.size(); i++) {
                double price = Double.parseDouble(goodsproducts.get(i).price);
                double num = Double.parseDouble(goodsproducts.get(i).num);
                js = js + price * num;
            }
        }
        return (int) js;
    }

    /**
     * Each service subtotal is truncated to a long by getServerBillItemPrice before summing; the
     * goods total is added and the sum is passed to MyUtils.fenToYuan for the returned string.
     */
    public String getTotalPrice() {
        int size = getServerBillNum();
        double serverTotal = 0;
        if (size > 0) {
            List<BillItemBean> billitem = getServerbillitem();
            for (int i = 0; i < billitem.size(); i++) {
                long serverbillprice = getServerBillItemPrice(i);
                serverTotal = serverTotal + serverbillprice;
            }
        }
        double goodsTotal = getGoodsPrice();
        return MyUtils.fenToYuan(serverTotal + goodsTotal);
    }

    /**
     * Same sum as getTotalPrice, returned as the raw number.
     */
    public double getTotalPriceInt() {
        int size = getServerBillNum();
        double serverTotal = 0;
        if (size > 0) {
            List<BillItemBean> billitem = getServerbillitem();
            for (int i = 0; i < billitem.size(); i++) {
                long serverbillprice = getServerBillItemPrice(i);
                serverTotal = serverTotal + serverbillprice;
            }
        }
        double goodsTotal = getGoodsPrice();
        return serverTotal + goodsTotal;
    }

    /**
     * Adds the item's own price × num to each product's price × num, then truncates: price 10, num
     * 2 with one product 3.5×3 gives 30.5, returned as 30.
     */
    public long getServerBillItemPrice(int index) {
        double totalprice = 0;
        BillItemBean billbean = getServerbillitem().get(index);
        totalprice = totalprice + (Double.parseDouble(billbean.price) * Double.parseDouble(billbean.num));
        List<BillItemBean.Product> products = billbean.products;
        if (products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                totalprice = totalprice + (Double.parseDouble(products.get(i).price) * Double.parseDouble(products.get(i).num));
            }
        }
        return (long) totalprice;
    }

    public double getGoodsPrice() {
        double shoufei = 0;
        List<BillItemBean.Product> goodsproducts = getGoodsbillitem();
        if (goodsproducts.size() > 0) {
            for (int i = 0; i < goodsproducts.size(); i++) {
                double price = Double.parseDouble(goodsproducts.get(i).price);
                double num = Double.parseDouble(goodsproducts.get(i).num);
                double rs = price * num;
                // Each product is truncated before adding, so 1.5×3 and 2.5×1 give 4 + 2 = 6
                // rather than 7.
                shoufei += (int) rs;
            }
        }
        return shoufei;
    }

    public void deleteServerBillItem(int index) {
        List<BillItemBean> billlist = getServerbillitem();
        if (billlist.size() > 0) {
            // An index past the end is ignored, but a negative index still reaches remove and
            // throws.
            if (billlist.size() >= (index + 1)) {
                getServerbillitem().remove(index);
            }
        }
    }

    public void deleteServerGoodsItem(int index, int positon) {
        List<BillItemBean> billlist = getServerbillitem();
        if (billlist.size() > 0) {
            if (billlist.size() >= (index + 1)) {
                // Only the service index is checked; positon must lie within that service's
                // products or remove throws.
                getServerbillitem().get(index).products.remove(positon);
            }
        }
    }

    public void deleteGoods() {
        getGoodsbill().products.clear();
    }

    public void deleteGoodsItem(int index) {
        List<BillItemBean.Product> productlist = getGoodsbill().products;
        // An index past the end is ignored.
        if (productlist.size() > index) {
            productlist.remove(index);
        }
    }

    public void setEditServer(int index, boolean edit) {
        getServerbillitem().get(index).edit = edit;
    }

    public void setEditServerGoods(int index, boolean edit) {
        List<BillItemBean.Product> productlist = getServerbillitem().get(index).products;
        for (int i = 0; i < productlist.size(); i++) {
            productlist.get(i).edit = edit;
        }
    }

    public void setEditGoods(boolean edit) {
        getGoodsbill().edit = edit;
    }

    public void setEditGoodsItem(boolean edit) {
        List<BillItemBean.Product> productlist = getGoodsbillitem();
        for (int i = 0; i < productlist.size(); i++) {
            productlist.get(i).edit = edit;
        }
    }

    /**
     * Sets the flag on every service item, each of its products and every goods product, but not
     * on the goods item itself, which setEditGoods handles.
     */
    public void setEditAll(boolean edit) {
        List<BillItemBean> serverlist = getServerbillitem();
        for (int i = 0; i < serverlist.size(); i++) {
            serverlist.get(i).edit = edit;
            List<BillItemBean.Product> serverproductlist = serverlist.get(i).products;
            if (serverproductlist.size() > 0) {
                for (int j = 0; j < serverproductlist.size(); j++) {
                    serverproductlist.get(j).edit = edit;
                }
            }
        }
        List<BillItemBean.Product> productlist = getGoodsbillitem();
        if (productlist.size() > 0) {
            for (int j = 0; j < productlist.size(); j++) {
                productlist.get(j).edit = edit;
            }
        }
    }


    public BillItemBean getServerBillByServerId(String serverId) {
        BillItemBean billbean = null;
        List<BillItemBean> listbean = getServerbillitem();
        for (int i = 0; i < listbean.size(); i++) {
            // Returns the first match or null; TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(serverId, listbean.get(i).serverid)) {
                billbean = listbean.get(i);
                break;
            }
        }
        return billbean;
    }

    public int getServerBillNumByServerId(String serverId) {
        int num = 0;
        List<BillItemBean> listbean = getServerbillitem();
        for (int i = 0; i < listbean.size(); i++) {
            if (TextUtils.equals(serverId, listbean.get(i).serverid)) {
                // A result above 1 means the same service was added more than once.
                num++;
            }
        }
        return num;
    }


    public BillItemBean.Product getGoodsBillByItemId(String itemId) {
        BillItemBean.Product billbean = null;
        // Searches goods products only; products inside services are not searched.
        List<BillItemBean.Product> listbean = getGoodsbillitem();
        for (int i = 0; i < listbean.size(); i++) {
            if (TextUtils.equals(itemId, listbean.get(i).itemid)) {
                billbean = listbean.get(i);
                break;
            }
        }
        return billbean;
    }

    public int getGoodsBillNumByItemId(String itemId) {
        int num = 0;
        List<BillItemBean.Product> listbean = getGoodsbillitem();
        for (int i = 0; i < listbean.size(); i++) {
            if (TextUtils.equals(itemId, listbean.get(i).itemid)) {
                num++;
            }
        }
        return num;
    }

    public void addWorker(int type, int index, String workername, String workerid) {
        // Type 1 targets the service item at index; any other value targets the goods item and
        // ignores index, as in getWorker and getWorkerId.
        if (1 == type) {
            getServerbillitem().get(index).servicername = workername;
            getServerbillitem().get(index).servicerid = workerid;
        } else {
            getGoodsbill().servicername = workername;
            getGoodsbill().servicerid = workerid;
        }
    }

    public String getWorker(int type, int index) {
        if (1 == type) {
            return getServerbillitem().get(index).servicername;
        } else {
            return getGoodsbill().servicername;
        }
    }

    public String getWorkerId(int type, int index) {
        if (1 == type) {
            return getServerbillitem().get(index).servicerid;
        } else {
            return getGoodsbill().servicerid;
        }
    }

    public int getServerGoodsNum(String serverid) {
        List<BillItemBean> serverlist = getServerbillitem();
        if (serverlist.size() > 0) {
            for (int i = 0; i < serverlist.size(); i++) {
                // Matches on guid, unlike getServerBillByServerId, which matches serverid; no
                // match returns 0.
                if (TextUtils.equals(serverid, serverlist.get(i).guid)) {
                    return serverlist.get(i).products.size();
                }
            }
        }
        return 0;
    }

    public int getServerGoodsNum(int serverindex) {
        List<BillItemBean> serverlist = getServerbillitem();
        if (serverlist.size() > 0) {
            // A negative index returns 0; an index at or past the end throws.
            if (serverindex >= 0) {
                return serverlist.get(serverindex).products.size();
            }
        }
        return 0;
    }


    /**
     * 生成提交付款数据格式
     *
     * @return
     */
    public String packBillData() {
        BillBean billBean = new BillBean();
        // Details come from getBillItem, so the JSON carries the shared buffer's current contents.
        billBean.details = getBillItem();
        billBean.userid = UserConfig.getUserId();
        billBean.discounttype = discounttype;
        billBean.orderstype = orderstype;
        billBean.discount = discount;
        billBean.preferentialprice = preferentialprice;

        billBean.carno = carno;
        billBean.username = username;
        billBean.usermobile = usermobile;
        billBean.totalmile = totalmile;
        billBean.problem = problem;
        billBean.motorGuid = motorGuid;
        billBean.customerid = customerid;
        billBean.remark = remark;
        return JSON.toJSONString(billBean);
    }

    public String packBillDataForPackage(List<BillItemBean> packageitems) {
        BillBean billBean = new BillBean();
        billBean.details = packageitems;
        billBean.userid = UserConfig.getUserId();
        billBean.discounttype = discounttype;
        // Forces order type "2" in the output without changing the orderstype field.
        billBean.orderstype = "2";
        billBean.discount = discount;
        billBean.preferentialprice = preferentialprice;

        billBean.carno = carno;
        billBean.username = username;
        billBean.usermobile = usermobile;
        billBean.totalmile = totalmile;
        billBean.problem = problem;
        billBean.motorGuid = motorGuid;
        billBean.customerid = customerid;
        billBean.remark = remark;
        return JSON.toJSONString(billBean);
    }
}
