/*
 * Reports role data to the SDK from a demo form. The submit button collects the five fields into
 * SDKParams tagged as a role-creation scene and calls UCGameSdk.submitRoleData; the reset button
 * refills the form with sample values.
 */
package cn.uc.gamesdk.demo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.gundam.sdk.shell.param.SceneParam;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.demo.R;

public class SubmitExtendDataFragment extends Fragment implements View.OnClickListener {

	private EditText mZoneId = null;
	/**
	 * Holds the zone name: it is bound to zoneNameEdit2 and sent as zoneName.
	 */
	private EditText mServer = null;
	private EditText mRoleId = null;
	private EditText mRoleName = null;
	private EditText mRoleLevel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.submitextenddata, container,
				false);

		this.mZoneId = (EditText) view.findViewById(R.id.zoneIdEdit2);
		this.mServer = (EditText) view.findViewById(R.id.zoneNameEdit2);
		this.mRoleId = (EditText) view.findViewById(R.id.roleIdEdit2);
		this.mRoleName = (EditText) view.findViewById(R.id.roleNameEdit2);
		this.mRoleLevel = (EditText) view.findViewById(R.id.roleLevelEdit2);
		view.findViewById(R.id.submit).setOnClickListener(this);
		view.findViewById(R.id.reset2).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.submit) {
			submit();
		} else if (id == R.id.reset2) {
			// Sample values; the level 20 parses cleanly when submit reads it.
			this.mZoneId.setText("zoneId1");
			this.mServer.setText("服务器1");
			this.mRoleId.setText("111");
			this.mRoleName.setText("傲红尘");
			this.mRoleLevel.setText("20");
		}
	}

	private void submit() {
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("roleId", mRoleId.getText().toString()); // 当前登录的玩家角色ID
		sdkParams.put("roleName", mRoleName.getText().toString()); // 当前登录的玩家角色名
		// The level field must hold a whole number: Long.valueOf throws NumberFormatException on
		// empty or non-numeric text, and submit does not catch it.
		sdkParams.put("roleLevel", Long.valueOf(mRoleLevel.getText().toString())); // 当前登录的玩家角色等级
		sdkParams.put("zoneId", mZoneId.getText().toString()); // 当前登录的游戏区服ID
		sdkParams.put("zoneName", mServer.getText().toString()); // 当前登录的游戏区服名称
		// The moment of submission is used as the role's creation time.
		sdkParams.put("roleCTime", System.currentTimeMillis() / 1000L); // 单位为秒，创建角色的时间
		sdkParams.put("scene", SceneParam.CREATE_ROLE);
		// Both SDK exceptions are only printed, so the user sees no feedback.
		try {
			UCGameSdk.defaultSdk().submitRoleData(getActivity(),
					sdkParams);
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}
}
