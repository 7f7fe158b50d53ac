/*
 * A login screen with two tabs, one holding Login_cont and one holding Login_corp, shown in a
 * ViewPager. Tabs and pages follow each other both ways: TabLayoutOnPageChangeListener moves the
 * tab when the user swipes, and onTabSelected moves the pager and swaps the background image.
 * Pager keeps references to the fragments it creates or restores, so the public methods can pass
 * calls on to them, and each call is ignored while its fragment is null.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import brilavan.proyectos.contuusucorpviascar.Fragment.Login_cont;
import brilavan.proyectos.contuusucorpviascar.Fragment.Login_corp;

public class Login_dual extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout layoutFondo;

    Login_cont fragLogContado=null;
    Login_corp fragLogCredito=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dual);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        tabLayout = findViewById(R.id.tabLayout);
        layoutFondo = findViewById(R.id.layout_fondo);

        TabLayout.Tab tabParticular = tabLayout.newTab().setText(getText(R.string.labdual_contado));
        TabLayout.Tab tabCredito = tabLayout.newTab().setText(getText(R.string.labdual_credito));

        tabLayout.addTab(tabParticular);
        tabLayout.addTab(tabCredito);

        // The listener is registered only at the end of onCreate, so this selection does not call
        // onTabSelected. layout_fondo keeps the background it has from the layout until a tab is
        // chosen.
        tabParticular.select();

        viewPager = findViewById(R.id.pager);
        // Two tabs were added, so the pager has two pages: 0 for Login_cont and 1 for Login_corp.
        Pager adapter = new Pager(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        // Position 0 uses the intro image and position 1 uses intro2.
        switch (tab.getPosition()) {
            case 0:
                layoutFondo.setBackgroundResource(R.drawable.intro);
                break;
            case 1:
                layoutFondo.setBackgroundResource(R.drawable.intro2);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * fragLogContado stays null until the pager creates or restores page 0, so an earlier call is
     * ignored.
     */
    public void setCodPromocion(String codPromocion){
        if(fragLogContado!=null){
            System.out.println("Select cod promocion "+codPromocion);
            fragLogContado.setCodPromocion(codPromocion);
        }
    }

    public void ValidarUsuarioCont(){
        if(fragLogContado!=null){
            fragLogContado.ValidarUsuarioCont();
        }
    }

    /**
     * Does nothing until the pager has created or restored page 1.
     */
    public void ValidarUsuarioCorp(){
        if(fragLogCredito!=null){
            fragLogCredito.ValidarUsuarioCorp();
        }
    }

    /**
     * FragmentStatePagerAdapter can destroy and rebuild pages, so the fragment fields are set
     * again each time a page is built.
     */
    private class Pager extends FragmentStatePagerAdapter {
        int tabCount;

        public Pager(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null, which the count of two never asks for.
            Fragment tab = null;
            switch (position) {
                case 0:
                    fragLogContado=Login_cont.newInstance(Login_dual.this);
                    tab = fragLogContado;
                    break;
                case 1:
                    fragLogCredito=Login_corp.newInstance(Login_dual.this);
                    tab = fragLogCredito;
                    break;
            }
            return tab;
        }

        // After a recreation the pages come back from the saved state without getItem.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object tab = super.instantiateItem(container, position);
            // Every position other than 0 is cast to Login_corp, which with two pages means
            // position 1.
            if (position == 0) fragLogContado = (Login_cont) tab; else fragLogCredito = (Login_corp) tab;
            return tab;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
