package ixnevel.data_greendao;

import java.util.Map;

/**
 * Session holding the ShopItem DAO.
 * 
 * @see g.a.a.c_2
*/
public class ShopItemSession extends g.a.a.c_2 {

    private final g.a.a.j.a_2 daoConfig;

    private final ShopItemDao shopItemDao;

    public ShopItemSession(g.a.a.h.a_2 db, g.a.a.i.d_2 identityScopeType, Map<Class<? extends g.a.a.a_2<?, ?>>, g.a.a.j.a_2>
            daoConfigMap) {
        super(db);

        // The shared config is cloned so that setting this session's identity scope does not alter
        // other sessions.
        daoConfig = daoConfigMap.get(ShopItemDao.class).clone();
        daoConfig.c(identityScopeType);

        shopItemDao = new ShopItemDao(daoConfig, this);

        // Maps the entity class to its DAO so the session's generic operations can find it.
        a(ShopItem.class, shopItemDao);
    }
    
    public ShopItemDao getShopItemDao() {
        return shopItemDao;
    }

}
