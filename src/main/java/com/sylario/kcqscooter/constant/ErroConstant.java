/*
 * Maps a server error code to a string resource id, first by request type and then by code. Every
 * unknown type or code yields -1, so callers must check for -1 before using the result as a
 * resource.
 */
package com.sylario.kcqscooter.constant;

import com.sylario.kcqscooter.R;

public class ErroConstant {
    public static final int ERRO_TYPE_LOGIN = 1000;
    public static final int ERRO_TYPE_REGISTER = 1001;
    public static final int ERRO_TYPE_MODIFY_PWD = 1002;
    public static final int ERRO_GET_CHECK_CODE = 1003;

    /**
     * Example: type 1001 with code 2 goes to getRegister and returns the user-already-exists
     * string, while type 1001 with code 0 returns -1.
     */
    public static int getErroID(int type, int erroCode) {
        int erroId = -1;
        switch (type) {
            case ERRO_TYPE_LOGIN:
                erroId = getLogion(erroCode);
            break;
            case ERRO_TYPE_REGISTER:
                erroId = getRegister(erroCode);
            break;
            case ERRO_TYPE_MODIFY_PWD:
                erroId = getModify(erroCode);
            break;
            case ERRO_GET_CHECK_CODE:
                erroId = getCheckCode(erroCode);
            break;
        }
        return erroId;
    }

    private static int getLogion(int erroCode) {
        if(erroCode == 1) {
            return R.string.erro_login_fail;
        }else if(erroCode == 2) {
            return R.string.erro_login_acc_pwd_fail;
        } else {
            return -1;
        }
    }

    /**
     * Code 0 returns -1, the same as any code not listed here.
     */
    private static int getRegister(int erroCode) {
        switch (erroCode) {
            case 0:
                return  -1;
            case 1:
                return  R.string.erro_register_fail;
            case 2:
                return  R.string.erro_register_user_already_exists;
            case 3:
                return  R.string.erro_register_check_code_fail;
        }
        return  -1;
    }

    /**
     * Code 2 reuses the register check-code message.
     */
    private static int getModify(int erroCode) {
        if(erroCode == 1) {
            return R.string.erro_modify_pwd_fail;
        }else if(erroCode == 2) {
            return R.string.erro_register_check_code_fail;
        } else {
            return -1;
        }
    }

    private static int getCheckCode(int erroCode) {
        if(erroCode == 1) {
            return R.string.erro_get_check_code_fail;
        } else {
            return -1;
        }
    }
}
