/*
 * Hosts one login fragment, chosen by the string resource modo_contumov_cliente: 1 puts Login_corp
 * in the container and 2 puts Login_cont. The public methods pass each call on to the fragment
 * that was created and do nothing for the other one.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import brilavan.proyectos.contuusucorpviascar.Fragment.Login_cont;
import brilavan.proyectos.contuusucorpviascar.Fragment.Login_corp;

public class Login_contenedor extends AppCompatActivity{
    Login_cont fragLogContado=null;
    Login_corp fragLogCredito=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_contenedor);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // A non-numeric resource value makes parseInt throw. Any number other than 1 or 2 commits
        // an empty transaction, which leaves both fragment fields null.
        Integer modo_contumov_cliente = Integer.parseInt(getString(R.string.modo_contumov_cliente));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (modo_contumov_cliente){
            case 1:
                fragLogCredito=Login_corp.newInstance(this);
                ft.replace(R.id.container,fragLogCredito);
                break;
            case 2:
                fragLogContado=Login_cont.newInstance(this);
                ft.replace(R.id.container,fragLogContado);
                break;
        }
        ft.commit();
    }

    /**
     * Has an effect only in mode 2, the only case where Login_cont is created.
     */
    public void setCodPromocion(String codPromocion){
        if(fragLogContado!=null){
            fragLogContado.setCodPromocion(codPromocion);
        }
    }

    public void ValidarUsuarioCont(){
        if(fragLogContado!=null){
            fragLogContado.ValidarUsuarioCont();
        }
    }

    public void ValidarUsuarioCorp(){
        if(fragLogCredito!=null){
            fragLogCredito.ValidarUsuarioCorp();
        }
    }
}
