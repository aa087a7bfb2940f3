/*
 * Holds the single ShopItemDao for one identity scope. The constructor clones the DAO config from
 * DaoMaster's map, so this session's identity scope is its own. It then registers the DAO so the
 * session's generic entity methods reach it for ShopItem.
 */
package ixnevel.data_greendao;

import java.util.Map;

/**
 * Session holding the ShopItem DAO.
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
*/
public class ShopItemSession extends org.greenrobot.greendao.AbstractDaoSession {

    private final org.greenrobot.greendao.internal.DaoConfig daoConfig;

    private final ShopItemDao shopItemDao;

    public ShopItemSession(org.greenrobot.greendao.database.Database db, org.greenrobot.greendao.identityscope.IdentityScopeType identityScopeType, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig>
            daoConfigMap) {
        super(db);

        daoConfig = daoConfigMap.get(ShopItemDao.class).clone();
        daoConfig.initIdentityScope(identityScopeType);

        shopItemDao = new ShopItemDao(daoConfig, this);

        registerDao(ShopItem.class, shopItemDao);
    }
    
    public ShopItemDao getShopItemDao() {
        return shopItemDao;
    }

}
